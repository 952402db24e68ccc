/*
 * Holds an AppLovin ad unit id together with the frequency cap passed to AppOpenAdConfig, and
 * builds AppLovinAppOpenAdUnit instances from that id.
 */
package com.zenrolio.foundation.advertising.applovin.appopen

import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdConfig
import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdUnit

/**
 * App-open config backed by AppLovin; the frequency cap defaults to 60 seconds.
 */
public class AppLovinAppOpenAdConfiguration @JvmOverloads constructor(
    val adUnitId: String,
    frequencyCapSeconds: Int = AppOpenAdConfig.DEFAULT_FREQ_CAP_SECONDS,
) :
    AppOpenAdConfig(frequencyCapSeconds) {
    /**
     * Each call returns a new unit, so units made from one config share no loaded ad.
     */
    override fun createAdUnit(): AppOpenAdUnit {
        return AppLovinAppOpenAdUnit(adUnitId)
    }
}
