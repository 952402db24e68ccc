/*
 * Registers a deferred AppLovin start-up step with AdProviderRegistry when configure runs. When
 * the registry later runs that step with an activity, it records AppLovin's package namespaces,
 * installs AppLovinIntentFilter into IntentGuard, reads the b2b setting from manifest metadata,
 * and suspends until AppLovinInitListener resumes it. configure also adds a mediation debugger
 * entry when the debug menu is on. The companion lets debug builds turn verbose SDK logging back
 * on and sends ad revenue events.
 */
package com.zenrolio.foundation.advertising.applovin

import android.app.Activity
import android.content.Context
import analytics.events.EventParam
import analytics.events.SessionEvent
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.debug.DebugMenu
import com.zenrolio.foundation.android.IntentGuard
import analytics.Analytics
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.sendEvent
import ads.init.AdProviderRegistry
import ads.init.ProviderInitializer

public class AppLovinProviderInitializer : AdProviderInitializer() {
    override fun configure(context: Context) {
        AdProviderRegistry.register(
            false,
                object : ProviderInitializer {
                    override suspend fun initialize(activity: Activity) {
                        AdProviderRegistry.addNamespaces(
                            "com.iab.omid.library.applovin",
                            "com.applovin.mediation",
                            "com.applovin.mediation.ads",
                            "com.applovin.sdk",
                            "com.applovin.adview",
                        )

                        IntentGuard.getInstance().addFilter(AppLovinIntentFilter())
                        // The metadata key comes from a string resource; a missing bundle or key
                        // yields an empty string, which the listener treats as no extra parameter.
                        val disableB2bAdUnitIds =
                            getManifestMetadata(context)?.getString(
                                context.getString(R.string.disable_b2b_ad_unit_ids),
                                "",
                            ) ?: ""

                        // Suspends until the listener resumes it; cancelling the caller ends the
                        // wait but does not stop the SDK start-up, since no cancellation handler
                        // is installed.
                        suspendCancellableCoroutine<Unit> { continuation ->
                            val startTime = System.currentTimeMillis()
                            // The mediation provider is set on the instance before initializeSdk
                            // starts it.
                            AppLovinSdk.getInstance(activity).setMediationProvider("max")
                            AppLovinSdk.initializeSdk(
                                activity,
                                AppLovinInitListener(
                                    activity,
                                    disableB2bAdUnitIds,
                                    startTime,
                                    continuation,
                                ),
                            )
                        }
                    }
                },
        )
        addDebugMenu()
    }

    private fun addDebugMenu() {
        // With the debug menu off, no entry is added.
        if (!DebugMenu.isEnabled) {
            return
        }
        DebugMenu.addText(DebugMenu.adsCategory, "Max mediation debugger") { context, _ ->
            AppLovinSdk.getInstance(context).showMediationDebugger()
        }
    }

    public companion object {
        @JvmStatic
        public fun enableTesting() {
            // Outside debug mode this does nothing; in debug mode it undoes the listener's default
            // of leaving verbose logging off, using the application context instead of an
            // activity.
            if (Analytics.getInstance().isDebugMode) {
                AppLovinSdk.getInstance(ApplicationDelegateBase.getInstance()).apply {
                    settings.setVerboseLogging(true)
                }
            }
        }

        /**
         * Sends one ad_impression event per MaxAd, with revenue as value and the currency fixed to
         * USD.
         */
        public fun logImpressionData(impressionData: MaxAd) {
            sendEvent(
                SessionEvent(
                    "ad_impression",
                    EventParam.ofString("ad_platform", "appLovin"),
                    EventParam.ofString("ad_unit_name", impressionData.adUnitId),
                    EventParam.ofString("ad_format", impressionData.format.label),
                    EventParam.ofString("ad_source", impressionData.networkName),
                    EventParam.ofDouble("value", impressionData.revenue),
                    EventParam.ofString("currency", "USD"),
                    EventParam.ofString("creativeId", impressionData.creativeId),
                    EventParam.ofString("dspName", impressionData.dspName),
                    EventParam.ofString("dspId", impressionData.dspId),
                ),
            )
        }
    }
}
