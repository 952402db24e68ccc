package com.zenrolio.foundation.android.advertising.appopen

import android.os.Looper
import com.unity3d.player.UnityPlayerActivity
import events.UserActions
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppOpenAdManagerTest {
    /**
     * Duration.ZERO runs only what is due now.
     */
    private fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /**
     * Per-event counts taken before the test, subtracted by count().
     */
    private val before = HashMap<String, Int>()

    /** Events sent since the test's own start. */
    private fun count(event: String) =
        ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("logEvent $event") } - before.getOrElse(event) { 0 }

    /**
     * Sets a private static field by reflection: the null receiver only works for static fields,
     * and a renamed field makes getDeclaredField throw NoSuchFieldException.
     */
    private fun setField(name: String, value: Any?) =
        AppOpenAdManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    /** The manager is process-wide: forget what the app's start and earlier tests left in it. */
    @Before
    fun forgetEarlierAds() {
        // Lets queued start-up work run first, so a pending load cannot refill loadedAd after it
        // is cleared.
        idle()
        setField("loadedAd", null)
        setField("isLoadingAd", false)
        setField("lastShownTime", 0L)
        setField("skipNextAd", false)
        listOf("AppOpenAdsLoad", "AppOpenAdsDisplay", "AppOpenAdsContinueToApp").forEach { before[it] = count(it) }
    }

    /** The app's start (GameApp) gave the manager its AppLovin configuration; each show follows the manager's rules. */
    @Test
    fun appOpenAdFollowsItsShowRules() {
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        // Without a loaded ad a show only requests one.
        AppOpenAdManager.showAdIfReady(activity)
        idle()
        assertEquals(0, count("AppOpenAdsDisplay"))
        assertEquals(1, count("AppOpenAdsLoad"))

        // This call shows the ad requested by the first.
        AppOpenAdManager.showAdIfReady(activity)
        idle()
        assertEquals(1, count("AppOpenAdsDisplay"))
        // The continue event follows the dismiss.
        assertEquals(1, count("AppOpenAdsContinueToApp"))

        // The next ad loads after the dismiss, but the 60 s frequency cap holds it back.
        AppOpenAdManager.showAdIfReady(activity)
        idle()
        // The load after the dismiss is counted; the display count stays at 1.
        assertEquals(2, count("AppOpenAdsLoad"))
        assertEquals(1, count("AppOpenAdsDisplay"))

        // After the cap, a visit to the store skips one ad.
        idle(Duration.ofSeconds(61))
        UserActions.post(UserActions.Action.GoToAppStore)
        AppOpenAdManager.showAdIfReady(activity)
        // Checked with no idle: the skipped show does nothing right away.
        assertEquals(1, count("AppOpenAdsDisplay"))
        AppOpenAdManager.showAdIfReady(activity)
        idle()
        // The skip covers one show only.
        assertEquals(2, count("AppOpenAdsDisplay"))

        // An ad loaded more than 4 hours ago (wall time) is not shown; a fresh one is requested instead.
        idle(Duration.ofSeconds(61))
        // Backdated 5 h against currentTimeMillis, past the 4 h age limit.
        setField("loadedAdTime", System.currentTimeMillis() - Duration.ofHours(5).toMillis())
        AppOpenAdManager.showAdIfReady(activity)
        idle()
        assertEquals(2, count("AppOpenAdsDisplay"))
        // Four loads: the first request, one after each of the two dismisses, and one replacing
        // the stale ad.
        assertEquals(4, count("AppOpenAdsLoad"))
        AppOpenAdManager.showAdIfReady(activity)
        idle()
        // More than 61 s have passed since the last show, so the fresh ad is shown.
        assertEquals(3, count("AppOpenAdsDisplay"))
    }
}
