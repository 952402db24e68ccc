/*
 * Wraps one shared AppLovin rewarded ad unit for Unity callers and runs load, show and destroy on
 * the main thread. initialize creates the unit in the companion, and its posted task must run
 * before load or show can do anything. Until then, every call on instance is skipped, and the
 * query methods return false. The adUnitListener forwards ad events to the current loading or
 * showing listener. isAdLoading stops loads from overlapping, an error schedules a retry, and a
 * dismissal starts loading the next ad.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.rewarded

import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.zenrolio.foundation.advertising.applovin.rewarded.AppLovinRewardedAdUnit
import com.zenrolio.foundation.advertising.provider.content.AdError
import com.zenrolio.foundation.advertising.provider.content.AdUnitListener
import com.zenrolio.foundation.advertising.provider.content.ContentAdUnit
import com.unity3d.player.UnityPlayer
import java.util.concurrent.atomic.AtomicBoolean

@Keep
class Rewarded {
    private var loadingListener: RewardLoadingListener? = null
    private var showingListener: RewardShowingListener? = null

    private val isAdLoading = AtomicBoolean(false)

    /**
     * The custom getter builds a new listener object on each read. load attaches one only when no
     * loading listener is set, which happens on the first load or after show has cleared it.
     */
    private val adUnitListener: AdUnitListener<ContentAdUnit> get() = object : AdUnitListener<ContentAdUnit> {

        override fun onDismiss(adUnit: ContentAdUnit) {
            showingListener?.onDismiss()
            // Reloads as soon as the ad is dismissed, so another ad is being prepared. This path
            // does not set isAdLoading.
            instance?.loadAd()
        }

        override fun onDisplay(adUnit: ContentAdUnit) {
            showingListener?.onDisplay()
        }

        override fun onError(adUnit: ContentAdUnit, error: AdError?) {
            // A null error is passed on with an empty message.
            loadingListener?.onError(error?.message ?: "")
            // Clears the flag before scheduling the retry, so the delayed check in loadAfterDelay
            // is not blocked by the load that just failed.
            isAdLoading.set(false)
            loadAfterDelay()
        }

        override fun onLoad(adUnit: ContentAdUnit) {
            loadingListener?.onLoad()
            // Clearing the flag lets a later load call start a new request.
            isAdLoading.set(false)
        }

        override fun onUserEarnedReward(adUnit: ContentAdUnit) {
            showingListener?.onRewardedEarned()
        }
    }

    // Retries loading after 30 seconds unless a load is running or an ad is ready.
    private fun loadAfterDelay() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isAdLoading.get() && !isLoaded()) {
                // The flag is set before the call, so a result that comes back at once clears it,
                // and a retry that fires while a load runs is skipped.
                isAdLoading.set(true)
                instance?.loadAd()
            }
        }, 30000)
    }

    /**
     * Posted behind any earlier queued load or show. The ad unit stays in the companion after
     * destroyAd, so the query methods still read it.
     */
    fun destroy() {
        Handler(Looper.getMainLooper()).postDelayed({
            instance?.destroyAd()
            loadingListener = null
            showingListener = null
        }, 0)
    }

    /**
     * These three queries run on the caller's thread and return false until the task posted by
     * initialize has created the unit.
     */
    fun isActive() = instance?.isActive ?: false

    fun isExpired() = instance?.isExpired ?: false

    fun isLoaded() = instance?.isAdLoaded() ?: false

    fun load(listener: RewardLoadingListener) {
        Handler(Looper.getMainLooper()).postDelayed({
            // For example, load(A) attaches the listener; then load(B) before any show only swaps
            // loadingListener to B, so B gets the pending result.
            if (loadingListener == null) instance?.setAdUnitListener(adUnitListener)

            loadingListener = listener

            // If a load is already running, the new listener waits for that result instead of
            // starting a second request.
            if (!isAdLoading.get()) {
                isAdLoading.set(true)
                instance?.loadAd()
            }
        }, 0)
    }

    fun show(listener: RewardShowingListener) {
        Handler(Looper.getMainLooper()).postDelayed({
            // Dropping the loading listener stops load callbacks to the previous caller and makes
            // the next load attach a listener again.
            loadingListener = null
            showingListener = listener
            instance?.showAd()
        }, 0)
    }

    companion object {
        /**
         * Shared by every Rewarded object and assigned only inside a main-thread post.
         */
        private var instance: AppLovinRewardedAdUnit? = null

        @Keep
        @JvmStatic
        fun initialize(adUnitId: String) {
            // Once a unit exists, later calls are ignored, even with a different id.
            if (instance != null) return

            // Uses the Unity player's current activity, so the activity must exist when this task
            // runs.
            Handler(Looper.getMainLooper()).postDelayed({ instance = AppLovinRewardedAdUnit(UnityPlayer.currentActivity, adUnitId) }, 0)
        }
    }
}
