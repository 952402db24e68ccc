/*
 * Adapts an AppLovin MAX app-open ad to AppOpenAdUnit. loadAd creates a new MaxAppOpenAd tied to
 * the application delegate and reports the result to a load callback. show then replaces the
 * listener so that display events go to a show callback. Both methods share loadedAppOpenAd, which
 * is set only after a successful load and cleared when a load starts, when display fails or when
 * the ad is hidden. Call loadAd and wait for onAdLoaded before show, or show fails at once.
 */
package com.zenrolio.foundation.advertising.applovin.appopen

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.zenrolio.foundation.advertising.applovin.AppLovinProviderInitializer
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdUnit
import com.zenrolio.foundation.android.advertising.appopen.AppOpenLoadCallback
import com.zenrolio.foundation.android.advertising.appopen.AppOpenShowCallback

public class AppLovinAppOpenAdUnit(
    private val adUnitId: String,
) : AppOpenAdUnit {

    /**
     * Non-null only from a successful load until that ad fails to display or is hidden; show uses
     * it to decide whether an ad is ready.
     */
    private var loadedAppOpenAd: MaxAppOpenAd? = null

    override fun loadAd(listener: AppOpenLoadCallback) {
        // Cleared first so that a show during the new load fails instead of showing the previous
        // ad.
        loadedAppOpenAd = null

        // Each load builds a new instance; any earlier instance is no longer referenced here once
        // this load succeeds.
        val appOpenAd = MaxAppOpenAd(adUnitId, ApplicationDelegateBase.getInstance())

        // Load-phase listener: only the load outcome is forwarded, and display events are ignored
        // until show installs its own listener.
        appOpenAd.setListener(object : MaxAdListener {
            override fun onAdClicked(maxAd: MaxAd) {
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
            }

            override fun onAdHidden(maxAd: MaxAd) {
            }

            override fun onAdLoaded(maxAd: MaxAd) {
                // Stored before the callback runs, so the callback can call show right away.
                loadedAppOpenAd = appOpenAd
                listener.onAdLoaded(this@AppLovinAppOpenAdUnit)
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // Only the MAX error code is forwarded, and loadedAppOpenAd stays null, so a later
                // show fails.
                listener.onAdFailedToLoad(error.code)
            }
        })

        // Revenue goes to AppLovinProviderInitializer.logImpressionData. show never replaces this
        // listener, so it stays active while the ad displays.
        appOpenAd.setRevenueListener { impressionData ->
            AppLovinProviderInitializer.logImpressionData(impressionData)
        }

        appOpenAd.loadAd()
    }

    override fun show(activity: Activity, listener: AppOpenShowCallback) {
        val appOpenAd = loadedAppOpenAd

        // Covers show before any load, while a load is pending, after a failed load, or after the
        // previous display ended.
        if (appOpenAd == null) {
            listener.onAdFailedToShow()
            return
        }

        // Replaces the load listener on the same instance, so any later load events on it are
        // ignored.
        appOpenAd.setListener(object : MaxAdListener {
            override fun onAdClicked(maxAd: MaxAd) {
                listener.onAdClicked()
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                // Dropping the ad means the next show fails until a new loadAd succeeds.
                loadedAppOpenAd = null
                listener.onAdFailedToShow()
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                listener.onAdShown()
            }

            override fun onAdHidden(maxAd: MaxAd) {
                // Cleared before onAdDismissed so that a callback which reloads or shows again
                // sees no stale ad.
                loadedAppOpenAd = null
                listener.onAdDismissed()
            }

            override fun onAdLoaded(maxAd: MaxAd) {
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            }
        })

        // The outcome arrives only through the listener set above; this call returns nothing to
        // check.
        appOpenAd.showAd()
    }
}
