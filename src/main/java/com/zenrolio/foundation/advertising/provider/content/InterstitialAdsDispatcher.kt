/*
 * Holds at most one interstitial unit, created from the factory whenever the dispatcher is
 * unpaused and empty. The load time is recorded when the unit reports loading, and isAdLoaded
 * checks it against an optional expiry, replacing a stale unit. A show hands the caller's listener
 * the unit's display, error and dismiss callbacks. An error or a dismissal destroys the unit, and
 * a dismissal also starts the next load. Starting is the same as resuming, and the dispatcher
 * begins paused.
 */
package com.zenrolio.foundation.advertising.provider.content

import context.AdHostContext
import logging.Logger
import time.Clock

/**
 * Keeps one interstitial of a unit loaded while started and not paused: loads through the factory,
 * drops an ad older than the expiry, shows it once and then loads the next.
 */
class InterstitialAdsDispatcher(
    private val factory: ContentAdUnitFactory,
    hostContext: AdHostContext,
    private val poststitial: Boolean,
    private val logger: Logger,
) {
    private var adUnit: InterstitialAdUnit? = null
    private var loadedAt = 0L
    private var expireSeconds = 0
    private var adLoadedListener: IAdLoadedListener? = null
    private var showListener: OnAdShowListener? = null
    private var paused = true

    fun setExpireSeconds(seconds: Int) {
        expireSeconds = seconds
    }

    fun setAdLoadedListener(listener: IAdLoadedListener?) {
        adLoadedListener = listener
    }

    fun start() = resume()

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        load()
    }

    fun isPaused() = paused

    fun isAdLoaded(): Boolean {
        val unit = adUnit ?: return false
        if (loadedAt == 0L || !unit.isAdLoaded()) return false
        // Expiry applies only when set above zero; e.g. with 3600 seconds, an ad loaded 3,601,000
        // ms ago is dropped and a fresh load starts.
        if (expireSeconds > 0 && Clock.now() - loadedAt > expireSeconds * 1000L) {
            logger.log("Interstitial expired, reloading")
            drop()
            load()
            return false
        }
        return true
    }

    fun showAd(listener: OnAdShowListener) {
        val unit = adUnit
        // On a failed show the caller gets an error at once and a load is tried, which does
        // nothing while paused or while a unit is still loading.
        if (unit == null || !isAdLoaded()) {
            listener.onError("No ad loaded", AdInfo.EmptyInfo)
            load()
            return
        }
        showListener = listener
        unit.showAd()
    }

    private fun load() {
        if (paused || adUnit != null) return
        val unit = factory.create()
        unit.listener = unitListener
        adUnit = unit
        logger.log("Loading ${unit.getName()} (poststitial: $poststitial)")
        unit.loadAd()
    }

    private fun drop() {
        adUnit?.let {
            it.listener = null
            it.destroyAd()
        }
        adUnit = null
        loadedAt = 0L
    }

    private val unitListener = object : AdUnitListener<InterstitialAdUnit> {
        override fun onLoad(adUnit: InterstitialAdUnit) {
            loadedAt = Clock.now()
            adLoadedListener?.onAdLoaded()
        }

        override fun onError(adUnit: InterstitialAdUnit, error: AdError?) {
            // The show listener is taken and cleared before dropping, so a later callback cannot
            // reach it twice.
            val listener = showListener
            showListener = null
            drop()
            listener?.onError(error?.message, AdInfo(adUnit.getMediatedAdName()))
        }

        override fun onDisplay(adUnit: InterstitialAdUnit) {
            showListener?.onDisplay(AdInfo(adUnit.getMediatedAdName()))
        }

        override fun onDismiss(adUnit: InterstitialAdUnit) {
            val listener = showListener
            showListener = null
            drop()
            listener?.onDismiss(AdInfo(adUnit.getMediatedAdName()))
            // Reloads after the listener returns; no reload follows an error, so after a failure
            // the next load waits for a resume or a show attempt.
            load()
        }

        override fun onUserEarnedReward(adUnit: InterstitialAdUnit) = Unit
    }
}
