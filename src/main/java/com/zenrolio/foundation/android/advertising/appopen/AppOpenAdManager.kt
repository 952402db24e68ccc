/*
 * Singleton that loads one app-open ad ahead of time and shows it over the tracked activity when
 * the app starts again. initialize stores the config, registers activity callbacks that track the
 * current started activity and a lifecycle observer whose onStart calls showAdIfReady, then
 * requests the first ad. Loaded ads arrive through AdLoadListener into loadedAd. Showing one sets
 * isShowingAd, and dismissal or a show failure clears the ad and requests the next. All state
 * lives in private vars on the object and is shared by these callbacks. Showing is gated by ads
 * being enabled, ad freshness, a one-time skip after an app store visit and a frequency cap.
 */
package com.zenrolio.foundation.android.advertising.appopen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.billing.PurchaseManager
import lifecycle.ActivityLifecycleCallbacks
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.debug.DebugMenu
import device.DeviceBlacklist
import logging.LoggerFactory
import events.UserActions
import logging.sendEvent
import preferences.Preferences
import time.Clock

object AppOpenAdManager {
    private var appOpenAdConfig: AppOpenAdConfig? = null
    /**
     * Set before show and cleared on dismissal or failure; it blocks reentrant shows and pauses
     * activity tracking meanwhile.
     */
    private var isShowingAd = false
    /**
     * True from request until a load callback returns, so loadAd does not start a second request.
     */
    private var isLoadingAd = false
    private var loadedAd: AppOpenAdUnit? = null
    private var loadedAdTime: Long = 0
    private var currentActivity: Activity? = null
    /**
     * Clock time of the last display; 0 means never shown, and then the frequency cap does not
     * apply.
     */
    private var lastShownTime: Long = 0
    /**
     * Set when the user goes to the app store and consumed by the next showAdIfReady call that
     * gets past the showing check.
     */
    private var skipNextAd = false

    internal val counter = AppOpenAdCounter()

    private val logger = LoggerFactory.getLogger("AppOpenAdManager")

    /**
     * Runs on first access of the object, so the store subscription and debug items exist even
     * before initialize.
     */
    init {
        UserActions.subscribe(UserActions.Action.GoToAppStore) { onGoToAppStore() }

        initDebugMenu()
    }

    private fun onGoToAppStore() {
        skipNextAd = true
    }

    // Shows an ad over the current activity when the app comes to the foreground
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            currentActivity?.let { showAdIfReady(it) }
        }
    }

    private val activityCallbacks = object : ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Activities started while an ad is showing are not recorded, so currentActivity keeps
            // the one tracked before the ad.
            if (!isShowingAd) {
                currentActivity = activity
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // Clears only when the stopped activity is the tracked one, so a late stop of an older
            // activity does not wipe a newer one.
            if (currentActivity == activity) {
                currentActivity = null
            }
        }
    }

    /**
     * Takes the ad configuration, loads the first ad and from then on shows ads when the app
     * returns to the foreground.
     */
    @JvmStatic
    fun initialize(config: AppOpenAdConfig) {
        appOpenAdConfig = config
        ApplicationDelegateBase.getInstance().registerActivityLifecycleCallbacks(activityCallbacks)
        ApplicationDelegateBase.getInstance().getAppLifecycle().addObserver(lifecycleObserver)
        // The config must already be stored here, because loadAd creates the ad unit from it;
        // without a config loadAd requests nothing.
        loadAd()
    }

    private fun initDebugMenu() {
        with(DebugMenu) {
            addText(adsCategory, "Show AppOpen") { activity, _ -> showDebugAd(activity) }
            addSwitch(
                adsCategory,
                title = "Disable frequency cap for AppOpen",
                key = "DEBUG_MENU_DISABLE_FREQ_CAP_APPOPEN"
            )
        }
    }

    private fun showDebugAd(activity: Activity) {
        // The debug entry shows an ad only when test app-open ads are on; otherwise it just posts
        // a reminder toast on the main looper.
        if (isDebugAdsEnabled) {
            showAdIfReady(activity)
        } else {
            val context = ApplicationDelegateBase.getInstance()
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "Please enable test AppOpen Ads first", Toast.LENGTH_SHORT).show()
            }
        }
    }

    val isDebugAdsEnabled: Boolean
        get() = DebugMenu.isEnabled && DebugMenu.isTestAppOpenAds

    private val isLoadedAdFresh: Boolean
        get() {
            // 4 hours
            val wasLoadTimeLessThanNHoursAgo =
                (System.currentTimeMillis() - loadedAdTime < 14400000L)
            // A stale ad is treated as absent, so the next show attempt requests a replacement
            // instead of showing it.
            return loadedAd != null && wasLoadTimeLessThanNHoursAgo
        }

    private fun loadAd() {
        // Callers wanting a new ad must clear loadedAd first, or a still-fresh ad makes this
        // return.
        if (isLoadingAd || isLoadedAdFresh) {
            return
        }

        // Return with no Ad request if ads are disabled
        if (!isAdsEnabled) {
            return
        }

        if (DeviceBlacklist.isBlacklisted()) {
            logger.log("Not loading AppOpen Ad because device is blacklisted")
            return
        }

        isLoadingAd = true
        // The old ad is dropped as soon as a new request starts, so nothing stale can be shown
        // while loading.
        loadedAd = null
        appOpenAdConfig?.createAdUnit()?.also { adUnit ->
            adUnit.loadAd(AdLoadListener())
            sendEvent(AppOpenAdEvents.requestEvent())
        }
    }

    private val requiredConfig: AppOpenAdConfig
        get() = this.appOpenAdConfig ?: throw RuntimeException("No configuration provided")

    private val isFrequencyCapped: Boolean
        get() {
            // The debug menu switch registered in initDebugMenu turns the cap off entirely.
            if (DebugMenu.isEnabled && Preferences().getBoolean("DEBUG_MENU_DISABLE_FREQ_CAP_APPOPEN", false)) {
                return false
            }
            if (lastShownTime != 0L) {
                val capSeconds =
                    (Clock.now() - lastShownTime) / 1000 // Round towards zero
                if (capSeconds < requiredConfig.frequencyCapSeconds) {
                    val timeLeft = requiredConfig.frequencyCapSeconds - capSeconds
                    if (DebugMenu.isEnabled && DebugMenu.isTestAppOpenAds) {
                        val message = "Frequency cap, wait another $timeLeft seconds"
                        val context = ApplicationDelegateBase.getInstance()
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    logger.logFormat("Not showing AppOpen Ad, frequency cap reached, wait another %d seconds", timeLeft)
                    return true
                }
            }
            return false
        }

    private val isAdsEnabled: Boolean
        get() = PurchaseManager.getInstance()
            .inHouseConfigurationListener
            .shouldShowAds()

    @JvmStatic
    fun showAdIfReady(activity: Activity) {
        if (isShowingAd) {
            return
        }

        // Skip once after going to the app store
        if (skipNextAd) {
            skipNextAd = false
            return
        }

        if (!isAdsEnabled) {
            return
        }

        // Return with no Ad ready, in that case request new Ad
        if (!isLoadedAdFresh) {
            // With no usable ad, this foreground passes without one and a request is started for
            // the next.
            loadAd()
            checkOrientation(activity)
            return
        }

        val adUnit = loadedAd ?: return

        // Return if we cap frequency
        if (isFrequencyCapped) {
            return
        }

        // Set before show so a foreground event during the ad's display returns early.
        isShowingAd = true

        adUnit.show(activity, object : AppOpenShowCallback {
            private var displayTime: Long = 0
            private var clicked: Boolean = false

            override fun onAdShown() {
                // The frequency cap and the display timer start only once the ad is actually
                // shown.
                lastShownTime = Clock.now()
                displayTime = System.currentTimeMillis()
                counter.incrementShownCount()
            }

            override fun onAdDismissed() {
                // loadedAd is cleared before loadAd; otherwise the dismissed, still-fresh ad would
                // make loadAd return early.
                loadedAd = null
                isShowingAd = false
                loadAd()
                // A clicked ad sends only the click event; continue-to-app is reserved for
                // dismissals without a click.
                if (!clicked) {
                    sendEvent(AppOpenAdEvents.continueToAppEvent(displayTime))
                }
            }

            override fun onAdFailedToShow() {
                loadedAd = null
                isShowingAd = false
                loadAd()
            }

            override fun onAdClicked() {
                clicked = true
                sendEvent(AppOpenAdEvents.clickEvent())
            }
        })

        // Sent right after show is called, independent of whether onAdShown fires.
        sendEvent(AppOpenAdEvents.displayEvent())
    }

    // Reads the current orientation; the value is not used
    private fun checkOrientation(activity: Activity) {
        val currentOrientation = activity.resources.configuration.orientation
    }

    // Callback to know about the Ad load events
    class AdLoadListener : AppOpenLoadCallback {

        /**
         * Recording the load time starts the freshness window, and clearing isLoadingAd lets later
         * loadAd calls proceed.
         */
        override fun onAdLoaded(appOpenAdUnit: AppOpenAdUnit) {
            loadedAd = appOpenAdUnit
            isLoadingAd = false
            loadedAdTime = System.currentTimeMillis()
            sendEvent(AppOpenAdEvents.loadEvent())
        }

        override fun onAdFailedToLoad(errorCode: Int?) {
            // Failure leaves loadedAd null, so the next show attempt requests again.
            isLoadingAd = false
            sendEvent(AppOpenAdEvents.failEvent(errorCode))
        }
    }
}
