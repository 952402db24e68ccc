package com.zenrolio.foundation.advertising.applovin.banner

import android.app.Activity
import android.content.Context
import android.content.res.Resources

import androidx.core.util.TypedValueCompat

import bannerads.BannerAdConfiguration
import bannerads.BannerAdController

import kotlin.math.roundToInt
import kotlin.time.Duration

internal class AppLovinBannerAdConfiguration(
    override val adUnitId: String,
) : BannerAdConfiguration {

    /**
     * Infinite interval means this wrapper never schedules a refresh on its own.
     */
    override val adRefreshInterval: Duration
        get() = Duration.INFINITE

    override fun getAdHeight(context: Context, containerWidth: Int): Int {
        // Fixed 50dp banner height using system display metrics, so the passed context and
        // width do not affect it; at density 2.0 this gives 100px.
        return TypedValueCompat.dpToPx(50f, Resources.getSystem().displayMetrics).roundToInt()
    }

    override fun createBannerAdView(activity: Activity, context: Context, containerWidth: Int): BannerAdController {
        // The activity and width are unused; each call builds a new view with its own
        // MaxAdView.
        return AppLovinBannerAdView(context, adUnitId)
    }
}
