package locale

import preferences.Preferences
import java.util.Locale

/**
 * The locale the user picked in the debug menu, stored so that it applies after a restart.
 */
object LocaleOverride {
    private const val KEY = "locale_override"

    /**
     * A code like "de" or "zh_cn" (language, region); null clears the override.
     */
    @JvmStatic
    fun setLocale(code: String?) {
        if (code == null) Preferences().remove(KEY) else Preferences().putString(KEY, code)
    }

    @JvmStatic
    fun getLocale(): Locale? = Preferences().getString(KEY)?.split('_')?.let {
        // The region is upper-cased, so "zh_cn" gives zh_CN; "de" gets an empty region.
        Locale(it[0], it.getOrElse(1) { "" }.uppercase())
    }
}
