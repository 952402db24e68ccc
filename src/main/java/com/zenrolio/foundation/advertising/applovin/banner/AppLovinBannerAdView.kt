/*
 * Wraps an AppLovin MaxAdView as a BannerAdController. Its load, load-failure and click callbacks
 * go to one optional BannerAdListener, and revenue callbacks go to
 * AppLovinProviderInitializer.logImpressionData. Callbacks read the listener field when they fire,
 * so setListener can come before or after start. start begins loading, pause and resume do
 * nothing, and destroy releases the MaxAdView.
 */
package com.zenrolio.foundation.advertising.applovin.banner

import android.content.Context
import android.view.View

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.zenrolio.foundation.advertising.applovin.AppLovinProviderInitializer

import bannerads.BannerAdController
import bannerads.BannerAdListener

internal class AppLovinBannerAdView(
    context: Context,
    adUnitId: String,
) : BannerAdController {

    private val adView: MaxAdView = MaxAdView(adUnitId, context).apply {
        setExtraParameter("disable_precache", "true")
    }

    /**
     * Null until setListener is called. Every callback uses a safe call, so events that arrive
     * with no listener are dropped.
     */
    private var listener: BannerAdListener? = null

    init {
        adView.setListener(object : MaxAdViewAdListener {

            override fun onAdLoaded(ad: MaxAd) {
                // A null network name is reported as an empty string.
                listener?.onAdLoaded(ad.networkName.orEmpty())
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                listener?.onAdFailedToLoad(error.code)
            }

            override fun onAdDisplayed(ad: MaxAd) {
            }

            override fun onAdHidden(ad: MaxAd) {
            }

            override fun onAdClicked(ad: MaxAd) {
                listener?.onAdClick(ad.networkName.orEmpty())
            }

            override fun onAdExpanded(ad: MaxAd) {
            }

            override fun onAdCollapsed(ad: MaxAd) {
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            }
        })
        adView.setRevenueListener {
            AppLovinProviderInitializer.logImpressionData(it)
        }
    }

    override val view: View
        get() = adView

    override fun setListener(listener: BannerAdListener?) {
        this.listener = listener
    }

    override fun start() {
        adView.loadAd()
        // Fires right after the load request is made, before any ad arrives.
        listener?.onAdRequested()
    }

    override fun pause() = Unit

    override fun resume() = Unit

    override fun destroy() {
        adView.destroy()
    }
}
