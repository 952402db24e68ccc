package com.zenrolio.foundation.advertising.provider.content

/** What is known of a shown ad: the name of the network that served it. */
class AdInfo(val name: String?) {
    companion object {
        /**
         * A shared instance with a null name, for when nothing is known of the ad.
         */
        @JvmField
        val EmptyInfo = AdInfo(null)
    }
}

enum class AdError(val message: String) {
    /**
     * message is display text; compare entries, not their messages.
     */
    NO_FILL("No fill"),
    INTERNAL_ERROR("Internal error"),
}

fun interface IAdLoadedListener {
    fun onAdLoaded()
}

interface OnAdShowListener {
    fun onDismiss(displayedAdInfo: AdInfo?)

    fun onDisplay(displayedAdInfo: AdInfo?)

    fun onError(errorCode: String?, displayedAdInfo: AdInfo?)
}

/** Callbacks of one ad unit; [onError] reports a failed load or show. */
interface AdUnitListener<T> {
    fun onLoad(adUnit: T)

    fun onError(adUnit: T, error: AdError?)

    fun onDisplay(adUnit: T)

    fun onDismiss(adUnit: T)

    fun onUserEarnedReward(adUnit: T)
}

interface ContentAdUnitFactory {
    fun create(): InterstitialAdUnit

    /**
     * Null when no static unit exists, while create() always returns one.
     */
    fun createStatic(): InterstitialAdUnit?
}
