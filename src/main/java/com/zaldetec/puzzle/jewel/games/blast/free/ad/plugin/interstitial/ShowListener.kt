/*
 * Forwards provider show events to Unity's InterstitialShowingListener. Dismiss and display events
 * are first logged through the owning Interstitial's logging manager, together with the caller's
 * context name.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial

import com.zenrolio.foundation.advertising.provider.content.AdInfo
import com.zenrolio.foundation.advertising.provider.content.OnAdShowListener

internal class ShowListener(
    private val listener: InterstitialShowingListener,
    private val interstitial: Interstitial,
    private val contextName: String,
) : OnAdShowListener {

    override fun onDismiss(displayedAdInfo: AdInfo?) {
        // Logging is skipped when the ad info or its name is null, or when load has not yet
        // created a logging manager. The Unity callback below still fires in every case.
        displayedAdInfo?.name?.let { adName ->
            interstitial.loggingManager?.logDismissed(adName, contextName)
        }
        listener.onDismiss()
    }

    override fun onDisplay(displayedAdInfo: AdInfo?) {
        displayedAdInfo?.name?.let { adName ->
            interstitial.loggingManager?.logDisplayed(adName, contextName)
        }
        listener.onDisplay()
    }

    override fun onError(errorCode: String?, displayedAdInfo: AdInfo?) {
        // Errors are not logged, and a null code reaches Unity as an empty string.
        listener.onError(errorCode ?: "")
    }
}
