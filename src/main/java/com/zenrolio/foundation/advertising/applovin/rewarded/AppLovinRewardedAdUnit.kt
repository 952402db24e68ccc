/*
 * Wraps an AppLovin MAX rewarded ad in the ContentAdUnit lifecycle. internalLoadAd creates the MAX
 * instance, attaches a listener that turns SDK callbacks into the base class's notify calls, logs
 * load time and revenue, starts the load and keeps the instance. internalShowAd and isAdLoaded
 * both depend on that stored instance reporting isReady, and destroyAd releases it and clears the
 * field so a later load starts fresh.
 */
package com.zenrolio.foundation.advertising.applovin.rewarded

import logging.LoggerFactory
import analytics.events.DurationBuckets
import analytics.events.EventParam
import analytics.events.SessionEvent
import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.zenrolio.foundation.advertising.applovin.AppLovinProviderInitializer
import com.zenrolio.foundation.advertising.provider.content.AdError
import com.zenrolio.foundation.advertising.provider.content.ContentAdUnit
import analytics.Analytics

class AppLovinRewardedAdUnit(
    private val activity: Activity,
    private val adUnitId: String
) : ContentAdUnit(log) {

    private var rewardedAd: MaxRewardedAd? = null

    override val name: String
        get() = "AppLovinRewardedAdUnit"

    override fun destroyAd() {
        rewardedAd?.destroy()
        rewardedAd = null
    }

    override fun internalLoadAd() {
        val startTime = System.currentTimeMillis()
        // Load time is measured from here, so it includes getting the instance as well as the
        // network load.
        val localRewardedAd = MaxRewardedAd.getInstance(adUnitId, activity)
        // The listener and revenue listener are attached before loadAd so that no callback from
        // this load is missed.
        localRewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                val elapsedTimeMillis = System.currentTimeMillis() - startTime
                Analytics.getInstance().getEventLogger().logEvent(
                    SessionEvent(
                        "RewardedAdsLoadTime",
                        EventParam.ofString("timeRange", DurationBuckets.bucketDurationMillis(elapsedTimeMillis)),
                        EventParam.ofLong("time", elapsedTimeMillis)
                    )
                )

                notifyLoaded()
            }

            override fun onAdDisplayed(maxAd: MaxAd) {
                notifyDisplayed()
            }

            override fun onAdHidden(maxAd: MaxAd) {
                notifyDismissed()
            }

            override fun onAdClicked(maxAd: MaxAd) {
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                // Every load failure is reported as NO_FILL, whatever the MaxError says.
                notifyFailed(AdError.NO_FILL)
            }

            override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
                notifyFailed(AdError.INTERNAL_ERROR)
            }

            override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
                notifyUserEarnedReward()
            }
        })

        localRewardedAd.setRevenueListener {
            AppLovinProviderInitializer.logImpressionData(it)
        }

        localRewardedAd.loadAd()

        rewardedAd = localRewardedAd
    }

    override fun internalShowAd() {
        // When no instance has been stored, this block is skipped and no notify call is made.
        rewardedAd?.let { localRewardedAd ->
            if (localRewardedAd.isReady) {
                localRewardedAd.showAd()
            } else {
                // A stored but not-ready ad is reported as a display failure instead of being
                // shown.
                notifyFailed(AdError.INTERNAL_ERROR)
            }
        }
    }

    override fun isAdLoaded(): Boolean {
        return rewardedAd?.isReady == true
    }

    companion object {

        /**
         * Defined in the companion because the superclass constructor receives it before any
         * instance field exists.
         */
        private val log = LoggerFactory.getLogger("AppLovinRewardedAdUnit")
    }
}
