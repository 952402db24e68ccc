package screen

/**
 * One side of the screen, in pixels and in density-independent pixels.
 */
internal data class ScreenSize(
    val px: Int,
    val dp: Float,
)
