/*
 * One process-wide instance reports the debug override locale, read anew on each call, and falls
 * back to the JVM default.
 */
package localization

import locale.LocaleOverride
import java.util.Locale

class LocaleProvider private constructor() {
    /**
     * The override locale, else the system's.
     */
    fun getLocale(): Locale = LocaleOverride.getLocale() ?: Locale.getDefault()

    companion object {
        private val instance = LocaleProvider()

        @JvmStatic
        fun getInstance() = instance
    }
}
