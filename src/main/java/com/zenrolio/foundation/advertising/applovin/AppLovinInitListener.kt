/*
 * Finishes a suspended AppLovin start-up once the SDK reports it is ready: it mutes ads, turns
 * verbose logging off outside debug mode, passes any b2b ad unit ids as an SDK extra parameter,
 * reports how long start-up took, and resumes the waiting coroutine.
 */
package com.zenrolio.foundation.advertising.applovin

import analytics.events.EventParam
import analytics.events.SessionEvent
import android.app.Activity
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import ads.init.AdProviderRegistry
import analytics.Analytics
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class AppLovinInitListener(
    private val activity: Activity,
    private val disableB2bAdUnitIds: String,
    private val startTime: Long,
    private val continuation: CancellableContinuation<Unit>
): AppLovinSdk.SdkInitializationListener {
    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
        AppLovinSdk.getInstance(activity).apply {
            settings.isMuted = true
            if (!Analytics.getInstance().isDebugMode) {
                settings.setVerboseLogging(false)
            }
            if (disableB2bAdUnitIds.isNotEmpty()) {
                settings.setExtraParameter("disable_b2b_ad_unit_ids", disableB2bAdUnitIds)
            }
        }
        // Milliseconds since the caller captured startTime before initializeSdk; for example, a
        // start at 1000 and a callback at 1750 give 750, sent both raw and as a registry time
        // range.
        val elapsed = System.currentTimeMillis() - startTime
        Analytics.getInstance().events.send(
            SessionEvent(
                "AppLovinAdsInitialize",
                EventParam.ofString("timeRange", AdProviderRegistry.getTimeRange(elapsed)),
                EventParam.ofLong("time", elapsed),
            ),
        )
        // A cancelled continuation also counts as completed, and resuming twice would throw, so a
        // late or repeated callback is ignored.
        if (!continuation.isCompleted) {
            continuation.resume(Unit)
        }
    }
}
