package com.zenrolio.foundation.advertising.provider.content

import logging.Logger
import com.zenrolio.foundation.android.advertising.integration.interstitial.InterstitialAdConfig
import time.Clock

/**
 * One full-screen ad of a provider: [loadAd] and [showAd] run the provider's calls, which report
 * back through the notify methods to the [AdUnitListener].
 */
abstract class ContentAdUnit(protected val logger: Logger) {
    private var listener: AdUnitListener<ContentAdUnit>? = null
    private var loadedAt = 0L

    abstract val name: String

    /** True between display and dismiss. */
    var isActive = false
        private set

    /** True once a loaded ad is older than the interstitials' default expiry. */
    val isExpired: Boolean
        get() = loadedAt != 0L && Clock.now() - loadedAt > EXPIRE_MILLIS

    fun setAdUnitListener(listener: AdUnitListener<ContentAdUnit>?) {
        this.listener = listener
    }

    fun loadAd() {
        logger.log("$name: loading")
        // Cleared before the provider call, so a stale load time can't make the new ad look
        // expired while it is still loading.
        loadedAt = 0L
        internalLoadAd()
    }

    fun showAd() {
        internalShowAd()
    }

    abstract fun isAdLoaded(): Boolean

    abstract fun destroyAd()

    protected abstract fun internalLoadAd()

    protected abstract fun internalShowAd()

    protected fun notifyLoaded() {
        // Expiry counts from when the ad arrived, not from when it was requested.
        loadedAt = Clock.now()
        listener?.onLoad(this)
    }

    protected fun notifyFailed(error: AdError) {
        logger.log("$name: ${error.message}")
        isActive = false
        listener?.onError(this, error)
    }

    protected fun notifyDisplayed() {
        isActive = true
        listener?.onDisplay(this)
    }

    protected fun notifyDismissed() {
        isActive = false
        // A shown ad is used up, so its load time is cleared and isExpired reads false until the
        // next load.
        loadedAt = 0L
        listener?.onDismiss(this)
    }

    protected fun notifyUserEarnedReward() {
        listener?.onUserEarnedReward(this)
    }

    private companion object {
        /**
         * Seconds to milliseconds; the 1000L keeps the product a Long.
         */
        const val EXPIRE_MILLIS = InterstitialAdConfig.DEFAULT_EXPIRE_SECONDS * 1000L
    }
}
