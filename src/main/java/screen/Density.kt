package screen

import android.util.DisplayMetrics

/**
 * Density buckets; a density between two buckets belongs to the higher one, as resources are
 * chosen.
 */
internal enum class Density(val dpi: Int) {
    LDPI(DisplayMetrics.DENSITY_LOW),
    MDPI(DisplayMetrics.DENSITY_MEDIUM),
    HDPI(DisplayMetrics.DENSITY_HIGH),
    XHDPI(DisplayMetrics.DENSITY_XHIGH),
    XXHDPI(DisplayMetrics.DENSITY_XXHIGH),
    XXXHDPI(DisplayMetrics.DENSITY_XXXHIGH);

    companion object {
        /**
         * First bucket at or above the dpi, e.g. 200 gives HDPI (240); above 640 gives XXXHDPI.
         */
        fun fromValue(densityDpi: Int): Density = entries.firstOrNull { densityDpi <= it.dpi } ?: XXXHDPI
    }
}
