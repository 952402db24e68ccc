/*
 * Turns the size bits of a configuration's screenLayout into a named category.
 */
package screen

import android.content.res.Configuration

/**
 * The screen size bits of [Configuration.screenLayout].
 */
internal enum class SizeCategory(val value: Int) {
    UNDEFINED(Configuration.SCREENLAYOUT_SIZE_UNDEFINED),
    SMALL(Configuration.SCREENLAYOUT_SIZE_SMALL),
    NORMAL(Configuration.SCREENLAYOUT_SIZE_NORMAL),
    LARGE(Configuration.SCREENLAYOUT_SIZE_LARGE),
    XLARGE(Configuration.SCREENLAYOUT_SIZE_XLARGE);

    companion object {
        /**
         * Matches exactly, so the caller must mask out the other screenLayout bits first; any
         * unknown value becomes UNDEFINED.
         */
        fun fromValue(value: Int): SizeCategory = entries.firstOrNull { it.value == value } ?: UNDEFINED
    }
}
