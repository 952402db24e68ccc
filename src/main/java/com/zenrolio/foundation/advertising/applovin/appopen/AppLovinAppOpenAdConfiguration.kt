package com.zenrolio.foundation.advertising.applovin.appopen

import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdConfig
import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdUnit

/**
 * App-open config backed by AppLovin; the reload timeout defaults to 60 seconds.
 */
public class AppLovinAppOpenAdConfiguration @JvmOverloads constructor(
    val adUnitId: String,
    reloadTimeoutSec: Int = 60,
) :
    AppOpenAdConfig(reloadTimeoutSec) {
    override fun createAdUnit(): AppOpenAdUnit {
        return AppLovinAppOpenAdUnit(adUnitId)
    }
}
