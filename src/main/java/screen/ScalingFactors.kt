package screen

/**
 * Display density and the font scaling density (density times the user's font scale).
 */
internal data class ScalingFactors(
    val density: Float,
    val scaledDensity: Float,
)
