package display.info

/**
 * Display density values and the display size in pixels.
 */
internal interface DisplayInfo {
    val density: Float
    val densityDpi: Int
    /**
     * Density scaled by the user's font size, for sp sizes.
     */
    val scaledDensity: Float
    /**
     * Width and height are pixels, not dp.
     */
    val width: Int
    val height: Int
}
