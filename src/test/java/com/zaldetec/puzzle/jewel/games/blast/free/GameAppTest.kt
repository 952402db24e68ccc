/*
 * Runs GameApp as started from the manifest and checks its wiring by what reaches Robolectric's
 * log. Analytics events, Unity logger calls, notification events and Crashlytics exceptions all
 * appear as lines under Firebase tags. Other tests cover session crash detection through stored
 * preferences, the IntentGuard rules applied to startActivity in a BaseActivity, and a debug menu
 * switch that writes a preference.
 */
package com.zaldetec.puzzle.jewel.games.blast.free

import analytics.events.Event
import analytics.events.EventParam
import android.content.Intent
import android.net.Uri
import com.unity3d.player.UnityPlayerActivity
import com.zaldetec.puzzle.jewel.games.blast.free.logger.LoggerPlugin
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.IntentGuard
import com.zenrolio.foundation.android.debug.DebugMenu
import com.zenrolio.foundation.android.debug.DebugMenuItem.SwitchItem
import logging.sendEvent
import notification.logger.NotificationLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import preferences.Preferences

@RunWith(RobolectricTestRunner::class)
class GameAppTest {
    class GuardedActivity : BaseActivity()

    /**
     * Firebase calls are seen as log lines, formatted as "logEvent Name {key=value,...}" or
     * "setUserProperty key=value".
     */
    private fun analyticsLog() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun appStartsFromTheManifestAndEventsReachFirebase() {
        assertTrue(RuntimeEnvironment.getApplication() is GameApp)
        sendEvent(Event("LevelStart", EventParam.ofString("level", "3")))
        assertTrue("logEvent LevelStart {level=3}" in analyticsLog())
    }

    @Test
    fun aSessionLeftOpenBySameVersionIsReportedAsCrashAndTheLastStopClosesIt() {
        // A session flag still set with the current version code looks like an earlier run of this
        // same build that never closed, so starting the activity reports CrashDetected.
        Preferences().putBoolean("session_active", true)
        Preferences().putString("version_code", ApplicationDelegateBase.getInstance().getVersionCode())
        val game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        assertTrue("logEvent CrashDetected {}" in analyticsLog())
        // Pausing and stopping the only activity is the last stop, which clears the flag.
        game.pause().stop()
        assertFalse(Preferences().getBoolean("session_active", true))
    }

    @Test
    fun unityLoggingCallsReachFirebase() {
        // The space in the event name becomes an underscore, and the JSON object turns into
        // parameters; an empty string gives {}.
        LoggerPlugin.LogEvent("Level Complete", """{"level":"3","stars":"2"}""")
        LoggerPlugin.LogEvent("GameOpened", "")
        LoggerPlugin.LogUserProperty("coins", "100")
        assertTrue(analyticsLog().containsAll(listOf("logEvent Level_Complete {level=3,stars=2}", "logEvent GameOpened {}", "setUserProperty coins=100")))

        // Each line of the trace becomes a stack frame whose method name is the text before "
        // (at", keeping the trailing space. The message gets a "Unity Library: " prefix.
        LoggerPlugin.LogError("Null reference", "Board.Swap () (at <00000000000000000000000000000000>:0)\nGame.Update ()")
        val error = ShadowLog.getLogsForTag("FirebaseCrashlytics").last { it.msg.startsWith("recordException") }.throwable
        assertEquals("Unity Library: Null reference", error.message)
        assertEquals(listOf("Board.Swap () ", "Game.Update ()"), error.stackTrace.map { it.methodName })
    }

    @Test
    fun notificationLogSendsTheMappedTypeAndNothingForAnUnknownType() {
        // Type 3 maps to Day2DailyChallenges; type 19 and the shown notification with 100 add no
        // "logEvent Notification" line.
        NotificationLogger.log("NotificationClicked", 3, "type")
        NotificationLogger.log("NotificationErased", 19, "type")
        NotificationLogger.logShowNotification(100)
        assertEquals(listOf("logEvent NotificationClicked {type=Day2DailyChallenges}"), analyticsLog().filter { it.startsWith("logEvent Notification") })
    }

    @Test
    fun startGuardAllowsOwnActivitiesTrackedIntentsAndFilteredOnesOnly() {
        val activity = Robolectric.buildActivity(GuardedActivity::class.java).setup().get()
        val started = shadowOf(activity)

        // An explicit intent to one of the app's own activities passes the guard.
        activity.startActivity(Intent(activity, UnityPlayerActivity::class.java))
        assertEquals(UnityPlayerActivity::class.java.name, started.nextStartedActivity.component?.className)

        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://partner.test/privacy"))
        activity.startActivity(page)
        // An untracked external link is not started at all.
        assertNull(started.nextStartedActivity)

        IntentGuard.getInstance().track(page)
        // Once tracked, the same intent is started; a copy made afterwards is still refused by
        // allow.
        activity.startActivity(page)
        assertEquals(page, started.nextStartedActivity)
        assertFalse(IntentGuard.getInstance().allow(Intent(page)))

        // A filter on the host lets both intents through allowAll, while an intent to another host
        // is still refused.
        IntentGuard.getInstance().addFilter { it.data?.host == "partner.test" }
        assertTrue(IntentGuard.getInstance().allowAll(page, Intent(activity, GuardedActivity::class.java)))
        assertFalse(IntentGuard.getInstance().allow(Intent(Intent.ACTION_VIEW, Uri.parse("https://other.test"))))
    }

    @Test
    fun switchRegisteredWithOnlyAKeyStoresItsFlag() {
        DebugMenu.addSwitch(DebugMenu.adsCategory, "Disable frequency cap for Interstitial", key = "DEBUG_MENU_DISABLE_FREQ_CAP_INTER")
        val switch = DebugMenu.itemsByCategory.getValue(DebugMenu.adsCategory)
            .filterIsInstance<SwitchItem>().last { it.key == "DEBUG_MENU_DISABLE_FREQ_CAP_INTER" }
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()

        // Toggling the switch on and then off writes true and then false under the given key.
        switch.changeListener!!.onSwitchChanged(activity, true)
        assertTrue(Preferences().getBoolean("DEBUG_MENU_DISABLE_FREQ_CAP_INTER", false))
        switch.changeListener!!.onSwitchChanged(activity, false)
        assertFalse(Preferences().getBoolean("DEBUG_MENU_DISABLE_FREQ_CAP_INTER", true))
    }
}
