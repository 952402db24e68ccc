/*
 * Wraps a shared InterstitialAds instance for Unity. Interstitial.initialize must run first: it
 * posts InstanceInitializer, which fills the companion's interConfig and instance. load, show,
 * isLoaded and destroy all read those shared fields, and load and show do nothing while
 * interConfig is still null. Every operation except isLoaded runs on the main looper, and load
 * returns early once this object's isStarted flag is set.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial

import interstitialads.InterstitialAds
import interstitialads.InterstitialLoggingManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.zenrolio.foundation.advertising.applovin.interstitial.AppLovinInterstitialAdConfiguration
import com.zenrolio.foundation.advertising.provider.content.OnAdShowListener
import com.unity3d.player.UnityPlayer
import java.util.concurrent.atomic.AtomicBoolean

@Keep
class Interstitial {
    /**
     * Set only inside the posted load task, after a config exists. A load made while interConfig
     * is null leaves it false, so a later load can try again.
     */
    private val isStarted = AtomicBoolean(false)
    internal var loggingManager: InterstitialLoggingManager? = null

    private fun getShowingListener(
        displayListener: InterstitialShowingListener,
        contextName: String
    ): OnAdShowListener {
        // Because the safe call on instance skips evaluating its arguments when instance is null,
        // this logs once for each show that actually reaches showAd. Nothing is logged before load
        // has created loggingManager.
        loggingManager?.logShowRequested()
        return ShowListener(displayListener, this, contextName)
    }

    @Keep
    fun destroy() {

        Handler(Looper.getMainLooper()).postDelayed(DestroyRunnable(), 0)
    }

    @Keep
    fun isLoaded(): Boolean {
        val config = interConfig
        // Read on the calling thread, not posted. Returns false until the initializer task has
        // run, and whenever no ad is loaded.
        return config != null && instance?.isAdLoaded(config) ?: false
    }

    @Keep
    fun load(unitId: String, listener: InterstitialLoadingListener) {
        if (isStarted.get()) {
            return
        }
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                val config = interConfig

                if (config != null) {
                    instance?.setAdLoadedListener(LoadListener(listener))
                    // The logging manager gets its own configuration built from unitId, separate
                    // from the shared interConfig.
                    loggingManager = InterstitialLoggingManager(createConfiguration(unitId))
                    isStarted.set(true)

                    instance?.startAds(UnityPlayer.currentActivity, config)
                }
            }
        }, 0)
    }

    @Keep
    fun show(listener: InterstitialShowingListener, contextName: String) {
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                val config = interConfig

                if (config != null) {
                    instance?.showAd(config, getShowingListener(listener, contextName))
                }
            }
        }, 0)
    }

    companion object {
        /**
         * Shared by every Interstitial object and by the runnables in this package. In the code
         * here, only InstanceInitializer writes these fields.
         */
        internal var interConfig: AppLovinInterstitialAdConfiguration? = null
        internal var instance: InterstitialAds? = null

        @Keep
        @JvmStatic
        fun initialize(adUnitId: String) {
            // Once an instance exists, later calls return here, so a different ad unit id does not
            // replace it.
            if (instance != null) {
                return
            }
            Handler(Looper.getMainLooper()).postDelayed(InstanceInitializer(adUnitId), 0)
        }

        internal fun createConfiguration(adUnitId: String) =
            AppLovinInterstitialAdConfiguration(adUnitId, false)
    }

}
