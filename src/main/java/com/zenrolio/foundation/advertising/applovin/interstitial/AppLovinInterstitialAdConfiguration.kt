/*
 * Passes AppLovin interstitial settings to InterstitialAdConfig. When interval and timeout are
 * omitted, they default to that class's constants, and @JvmOverloads gives Java callers the same
 * defaults. createAdUnit builds a new AppLovinInterstitialAdUnit on each call and passes it only
 * the ad unit id and the poststitial flag.
 */
package com.zenrolio.foundation.advertising.applovin.interstitial

import android.app.Activity

import com.zenrolio.foundation.advertising.IAdExecutionContext
import com.zenrolio.foundation.advertising.provider.content.InterstitialAdUnit
import com.zenrolio.foundation.android.advertising.integration.interstitial.InterstitialAdConfig

internal class AppLovinInterstitialAdConfiguration @JvmOverloads constructor(
    adUnitId: String,
    isPoststitial: Boolean,
    interval: Int = InterstitialAdConfig.DEFAULT_FREQ_CAP_SECONDS,
    timeout: Int = InterstitialAdConfig.DEFAULT_EXPIRE_SECONDS,
) : InterstitialAdConfig(adUnitId, isPoststitial, interval, timeout) {

    override fun createAdUnit(
        activity: Activity,
        adExecutionContext: IAdExecutionContext,
    ): InterstitialAdUnit = AppLovinInterstitialAdUnit(
        activity = activity,
        adExecutionContext = adExecutionContext,
        adUnitId = adUnitId,
        isPoststitial = isPoststitial,
    )
}
