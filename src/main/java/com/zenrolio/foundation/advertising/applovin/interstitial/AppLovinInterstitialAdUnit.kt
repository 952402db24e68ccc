/*
 * Loads and shows AppLovin MAX interstitials for the InterstitialAdUnit base class, which calls
 * internalLoadAd, internalShowAd and destroyAd. Each load creates a new MaxInterstitialAd whose
 * listener turns SDK callbacks into the base class's notify methods and sends status or failure
 * events. The interstitialAd field is the shared state: isAdLoaded reads its readiness, showing
 * uses it, and destroyAd clears it. Revenue callbacks are logged through
 * AppLovinProviderInitializer.
 */
package com.zenrolio.foundation.advertising.applovin.interstitial

import logging.LoggerFactory

import android.app.Activity

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.zenrolio.foundation.advertising.IAdExecutionContext
import com.zenrolio.foundation.advertising.applovin.AppLovinProviderInitializer
import com.zenrolio.foundation.advertising.mediation.AdStatus
import com.zenrolio.foundation.advertising.provider.content.AdError
import com.zenrolio.foundation.advertising.provider.content.InterstitialAdUnit

import adblocking.AdBlocking

import logging.sendEvent

import events.FailEvents
import events.StatusEvents

internal class AppLovinInterstitialAdUnit(
    private val activity: Activity,
    adExecutionContext: IAdExecutionContext,
    private val adUnitId: String,
    private val isPoststitial: Boolean,
) : InterstitialAdUnit(log, adExecutionContext) {

    private var interstitialAd: MaxInterstitialAd? = null
    private var loadedMediatedAdName: String? = null

    override fun getName(): String = "AppLovinInterstitial"

    /**
     * False when no ad has been created or after destroyAd has cleared it.
     */
    override fun isAdLoaded(): Boolean = interstitialAd?.isReady ?: false

    override fun getMediatedAdName(): String {
        return loadedMediatedAdName.orEmpty()
    }

    override fun internalLoadAd() {
        // When ads are blocked, no MaxInterstitialAd is created, the failure is reported as
        // NO_FILL, and no REQUESTING status is sent.
        if (AdBlocking.isBlocked) {
            notifyFailed(AdError.NO_FILL)
            return
        }

        interstitialAd = MaxInterstitialAd(adUnitId, activity)
        interstitialAd?.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                notifyLoaded()
                loadedMediatedAdName = ad.networkName
                StatusEvents.sendStatus(
                    AdStatus.Type.RECEIVED,
                    this@AppLovinInterstitialAdUnit.adUnitId,
                    isPoststitial,
                    loadedMediatedAdName
                )
            }

            // The adUnitId parameter shadows the property, so the fail event carries the id
            // supplied by the SDK. onAdLoaded uses the qualified property instead.
            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                notifyFailed(AdError.NO_FILL)
                sendEvent(
                    FailEvents.fail(
                        adUnitId,
                        isPoststitial,
                        error.code
                    )
                )
            }

            override fun onAdDisplayed(ad: MaxAd) {
                notifyDisplayed()
            }

            // Display failures are reported as INTERNAL_ERROR, while load failures are reported as
            // NO_FILL.
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                notifyFailed(AdError.INTERNAL_ERROR)
            }

            override fun onAdHidden(ad: MaxAd) {
                notifyDismissed()
            }

            override fun onAdClicked(ad: MaxAd) = Unit
        })
        interstitialAd?.setRevenueListener {
            AppLovinProviderInitializer.logImpressionData(it)
        }
        interstitialAd?.loadAd()

        // Sent after loadAd is called, with a null network name because nothing has loaded yet.
        StatusEvents.sendStatus(
            AdStatus.Type.REQUESTING,
            adUnitId,
            isPoststitial,
            null
        )
    }

    override fun internalShowAd() {
        interstitialAd?.showAd()
    }

    override fun destroyAd() {
        interstitialAd?.destroy()
        interstitialAd = null
    }

    companion object {

        /**
         * The logger is passed to the base class constructor, so it must exist before any instance
         * does; that is why it lives in the companion object.
         */
        private val log = LoggerFactory.getLogger("AppLovinInterstitialAdUnit")
    }
}
