/*
 * Shows a banner ad along the bottom of the Unity activity. A full-screen FrameLayout is created
 * at construction and attached to the activity on the main thread. show builds a BannerAdContainer
 * for an AppLovin ad unit, adds it to that layout and keeps it in bannerAdContainer. hide empties
 * the layout and drops the reference. Every view change is posted to the main looper, so calls may
 * come from any thread but take effect later, in the order they were posted.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.banner

import bannerlistener.BannerContainerListener
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.zenrolio.foundation.advertising.applovin.banner.AppLovinBannerAdConfiguration
import com.zenrolio.foundation.android.advertising.banner.BannerAdContainer
import com.unity3d.player.UnityPlayer
import bannerads.ContainerConfiguration

@Keep
class Banner {
    private var bannerAdContainer: BannerAdContainer? = null
    /**
     * Created eagerly, so UnityPlayer.currentActivity must already be set when a Banner is
     * constructed. Nothing here removes this layout from the activity; only its children change.
     */
    private var parent: FrameLayout = FrameLayout(UnityPlayer.currentActivity)

    init {
        parent.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Attaching is posted to the main thread. show and hide also post to the same looper with
        // no delay, so their tasks always run after this one and find the parent already attached.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                UnityPlayer.currentActivity.addContentView(
                    parent, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            }
        }, 0)
    }

    /**
     * Both activity arguments receive the same current activity. The click observer reaches the
     * container only through the BannerContainerListener wrapper.
     */
    private fun createContainerView(
        bannerAdUnitId: String,
        clickObserver: PurchaseUnityBannerClickObserver
    ): BannerAdContainer {
        val currentActivity = UnityPlayer.currentActivity
        val configuration = AppLovinBannerAdConfiguration(bannerAdUnitId)
        val containerConfig =
            ContainerConfiguration(0, 0, 0)
        val containerListener = BannerContainerListener(clickObserver)
        return BannerAdContainer(
            UnityPlayer.currentActivity,
            currentActivity, configuration, containerListener, containerConfig
        )
    }

    fun hide() {
        Handler(Looper.getMainLooper())
            .postDelayed(object : Runnable {
                override fun run() {
                    // removeAllViews also removes containers added by earlier show calls, not only
                    // the most recent one.
                    parent.removeAllViews()
                    bannerAdContainer = null
                }
            }, 0)
    }

    fun show(
        adUnitId: String,
        bottomOffsetPx: Int,
        unityBannerClickObserver: PurchaseUnityBannerClickObserver
    ) {
        Handler(Looper.getMainLooper())
            .postDelayed(object : Runnable {
                override fun run() {
                    val container = createContainerView(adUnitId, unityBannerClickObserver)
                    bannerAdContainer = container
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.gravity = Gravity.BOTTOM
                    // Example: a bottomOffsetPx of 120 leaves a 120 px gap between the banner and
                    // the bottom of the screen. The width fills the parent and the height wraps
                    // the ad.
                    layoutParams.bottomMargin = bottomOffsetPx
                    parent.addView(container, layoutParams)

                    // Runs after addView, so the container is already a child of parent when this
                    // is called.
                    bannerAdContainer?.observeLifecycleWhenAttached()
                }
            }, 0)
    }

}
