/*
 * Logs the interstitial events of one ad unit config. Each event carries the unit's id under
 * "ad_unit", and the displayed and dismissed events also add the ad and context names through one
 * shared helper.
 */
package interstitialads

import com.zenrolio.foundation.android.advertising.integration.interstitial.InterstitialAdConfig
import logging.logEvent

/** Sends the interstitial show request, display and dismiss events of one ad unit. */
class InterstitialLoggingManager(private val config: InterstitialAdConfig) {
    /**
     * A show request sends only the unit id.
     */
    fun logShowRequested() = logEvent("InterstitialShowRequested") {
        putString("ad_unit", config.adUnitId)
    }

    fun logDisplayed(adName: String, contextName: String) = log("InterstitialDisplayed", adName, contextName)

    fun logDismissed(adName: String, contextName: String) = log("InterstitialDismissed", adName, contextName)

    private fun log(name: String, adName: String, contextName: String) = logEvent(name) {
        putString("ad_unit", config.adUnitId)
        putString("ad_name", adName)
        putString("context", contextName)
    }
}
