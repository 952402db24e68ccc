/*
 * Contracts for provider banners, plus the analytics events of a banner's life. A configuration
 * gives a banner's unit id, refresh interval and height for a container width, and may build a
 * controller whose view goes into the container. The controller is started, paused, resumed and
 * destroyed, and reports requests, loads, failures and clicks to its listener. The event factory
 * turns those moments into named events, with elapsed times passed through the duration bucketer.
 */
package bannerads

import analytics.events.DurationBuckets
import analytics.events.Event
import android.app.Activity
import android.content.Context
import android.view.View
import logging.newEvent
import kotlin.time.Duration

/** A provider's banner: its unit id, size and view. */
interface BannerAdConfiguration {
    val adUnitId: String

    val adRefreshInterval: Duration

    fun getAdHeight(context: Context, containerWidth: Int): Int

    /**
     * May return null, so callers must handle a provider that builds no banner.
     */
    fun createBannerAdView(activity: Activity, context: Context, containerWidth: Int): BannerAdController?
}

/** The view of a provider's banner and its loading. */
interface BannerAdController {
    val view: View

    fun setListener(listener: BannerAdListener?)

    fun start()

    fun pause()

    fun resume()

    fun destroy()
}

interface BannerAdListener {
    fun onAdRequested()

    fun onAdLoaded(provider: String)

    /**
     * Nullable; the fail event then carries no error field.
     */
    fun onAdFailedToLoad(errorCode: Int?)

    fun onAdClick(provider: String)
}

enum class SeparatorPosition { TOP, BOTTOM }

/** Colours of the banner container and of the separator line between it and the content. */
class ContainerConfiguration(
    val backgroundColor: Int = 0,
    val separatorColor: Int = 0,
    val separatorHeight: Int = 0,
    val separatorPosition: SeparatorPosition = SeparatorPosition.TOP,
)

object BannerAdEvents {
    fun createRequestEvent(adUnitId: String, refreshSec: Long, elapsedMs: Long): Event = newEvent("BannerAdsRequest") {
        putString("ad_unit", adUnitId)
        putLong("refresh", refreshSec)
        // Elapsed milliseconds go through the duration bucketer instead of being logged raw.
        putString("timeRange", DurationBuckets.bucketDurationMillis(elapsedMs))
    }

    fun createLoadEvent(adUnitId: String, provider: String, elapsedMs: Long): Event = newEvent("BannerAdsLoad") {
        putString("ad_unit", adUnitId)
        putString("provider", provider)
        putString("timeRange", DurationBuckets.bucketDurationMillis(elapsedMs))
    }

    fun createShowEvent(adUnitId: String, provider: String, refreshSec: Long): Event = newEvent("BannerAdsShow") {
        putString("ad_unit", adUnitId)
        putString("provider", provider)
        putLong("refresh", refreshSec)
    }

    fun createFirstShowEvent(elapsedMs: Long, sessionFlag: Boolean): Event = newEvent("BannerAdsFirstShow") {
        putString("timeRange", DurationBuckets.bucketDurationMillis(elapsedMs))
        // The boolean is sent as the string "true" or "false".
        putString("flagged", sessionFlag.toString())
    }

    fun createClickEvent(adUnitId: String, provider: String): Event = newEvent("BannerAdsClick") {
        putString("ad_unit", adUnitId)
        putString("provider", provider)
    }

    fun createFailEvent(adUnitId: String, errorCode: Int?): Event = newEvent("BannerAdsFail") {
        putString("ad_unit", adUnitId)
        // The error key is added only when a code is known.
        errorCode?.let { putString("error", it.toString()) }
    }
}
