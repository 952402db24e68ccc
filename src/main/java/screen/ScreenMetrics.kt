package screen

/**
 * Class like Android [Configuration] but
 * holds only display metrics.
 */
internal data class ScreenMetrics(
    val width: ScreenSize,
    val height: ScreenSize,
    val sizeCategory: SizeCategory,
    val density: Density,
    val scalingFactors: ScalingFactors,
    val smallestWidthInDp: Int,
    val aspectRatio: ScreenAspectRatio,
)
