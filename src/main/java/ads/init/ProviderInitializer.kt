package ads.init

import android.app.Activity

/**
 * One ad provider's start-up step, run in turn by [AdProviderRegistry.initialize].
 */
interface ProviderInitializer {
    /**
     * Suspends until this provider is ready; on timeout, onCanceled is called instead.
     */
    suspend fun initialize(activity: Activity)

    /** Called when [initialize] timed out. */
    fun onCanceled() {}
}
