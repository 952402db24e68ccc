package locale

import android.content.Context
import android.content.res.Configuration

object LocaleHelper {
    /**
     * The context with the override locale, or the context itself when there is none.
     */
    @JvmStatic
    fun wrap(context: Context): Context {
        val locale = LocaleOverride.getLocale() ?: return context
        // A copy, so the context's own resources keep their configuration.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return context.createConfigurationContext(configuration)
    }
}
