/*
 * Drives the consent flow under Robolectric. Each test calls ConsentManager.request with a
 * listener that records its callbacks, answers the form's AlertDialog with one button, and then
 * checks the listener, AppsFlyer's stopped flag, the FirebaseAnalytics log lines and IntentGuard's
 * link checks. JUnit makes a new test instance for each test, so the recorded list and counter
 * start empty every time, while launchGame resets AppsFlyer's process-wide state.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.consent.plugin

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.appsflyer.AppsFlyerLib
import com.unity3d.player.UnityPlayerActivity
import com.zenrolio.foundation.android.IntentGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {
    /**
     * Holds each onMenuItem argument in call order; after consent on a fresh install the tests
     * expect exactly one true.
     */
    private val menuItems = mutableListOf<Boolean>()
    /**
     * Counts onReceive calls; the tests that read it expect 1 after a single answered request.
     */
    private var received = 0

    private val listener = object : ConsentListener {
        override fun onMenuItem(isRequired: Boolean) {
            menuItems.add(isRequired)
        }

        override fun onReceive() {
            received++
        }
    }

    @Before
    fun launchGame() {
        // setup() takes the activity through create, start and resume, so a foreground host exists
        // before any request is made.
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        // The AppsFlyer stand-in is one object per process: each test starts from stopped.
        AppsFlyerLib.getInstance().stop(true, activity)
    }

    /** Answers the form that is showing with the given button. */
    private fun answer(button: Int) {
        // Idling first lets the form that request or show posted actually appear, so
        // getLatestDialog returns it and not an earlier dialog.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // This second idle runs the work the click posted, so callbacks and AppsFlyer changes are
        // done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun consentOnFreshInstallStartsAppsFlyer() {
        ConsentManager.request(listener)
        answer(DialogInterface.BUTTON_POSITIVE)

        assertEquals(1, received)
        assertEquals(listOf(true), menuItems)
        assertFalse(AppsFlyerLib.getInstance().isStopped)
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        // Only the prefix up to '<' is matched, so the test does not depend on which time range
        // the load took.
        assertTrue(events.any { it.startsWith("logEvent GoogleConsentFormLoad {timeRange=<") })
        assertTrue(events.any { it.startsWith("logEvent GoogleConsentFormAgreed") })
    }

    @Test
    fun theFormLetsPartnerPagesOpenAndNoOtherHost() {
        ConsentManager.request(listener)
        answer(DialogInterface.BUTTON_POSITIVE)

        // Wraps the link in an ACTION_VIEW intent and asks IntentGuard whether it may open; it is
        // checked only after the form has been answered.
        fun allowed(link: String) = IntentGuard.getInstance().allow(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        assertTrue(allowed("https://unity.com/legal/privacy-policy"))
        assertTrue(allowed("https://developers.is.com/ironsource-mobile/general/privacy"))
        // The three refusals are a host that only begins with an allowed domain, an allowed domain
        // hidden in a query string, and an unlisted path on an allowed host. Matching therefore
        // covers the whole host and, for the second partner, the path too.
        assertFalse(allowed("https://unity.com.other.test/privacy"))
        assertFalse(allowed("https://other.test/?next=https://www.applovin.com"))
        assertFalse(allowed("https://developers.is.com/other"))
    }

    @Test
    fun doNotConsentLeavesAppsFlyerStopped() {
        ConsentManager.request(listener)
        answer(DialogInterface.BUTTON_NEGATIVE)

        assertEquals(1, received)
        assertTrue(AppsFlyerLib.getInstance().isStopped)
    }

    @Test
    fun privacyOptionsFormStopsAppsFlyerOnWithdrawnConsent() {
        ConsentManager.request(listener)
        answer(DialogInterface.BUTTON_POSITIVE)
        // Once consent is given the privacy options entry is reported as available, and show
        // reopens the same kind of form.
        assertTrue(ConsentManager.shouldShowUi())

        ConsentManager.show()
        // A negative answer on the reopened form must stop AppsFlyer again, even though the first
        // answer started it.
        answer(DialogInterface.BUTTON_NEGATIVE)

        assertTrue(AppsFlyerLib.getInstance().isStopped)
    }
}
