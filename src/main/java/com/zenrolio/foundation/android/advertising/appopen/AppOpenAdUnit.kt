/*
 * Contract for an app-open ad: loadAd reports success with the loaded unit or failure with an
 * optional error code, and show reports display, dismissal, failure and clicks.
 */
package com.zenrolio.foundation.android.advertising.appopen

import android.app.Activity

/** One app-open ad of a provider. */
interface AppOpenAdUnit {
    fun loadAd(listener: AppOpenLoadCallback)

    fun show(activity: Activity, listener: AppOpenShowCallback)
}

interface AppOpenLoadCallback {
    fun onAdLoaded(appOpenAdUnit: AppOpenAdUnit)

    fun onAdFailedToLoad(errorCode: Int?)
}

interface AppOpenShowCallback {
    fun onAdShown()

    fun onAdDismissed()

    fun onAdFailedToShow()

    fun onAdClicked()
}
