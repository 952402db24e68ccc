/*
 * Exercises the debug menu from end to end. Each test opens DebugMenuActivity, takes the
 * DebugMenuFragment out of fragment_container and finds items by title through a one-level
 * flattening of its preference screen. The tests cover the category list and click actions, a
 * switch whose flag survives reopening and feeds the events toast, the event log screen with its
 * filter checkboxes, and the locale override dialog with its optional restart. Because lookups go
 * by title text, renaming an item makes first throw NoSuchElementException.
 */
package com.zenrolio.foundation.android.debug

import analytics.events.CustomEvent
import analytics.events.Event
import analytics.events.EventParam
import analytics.events.SessionEvent
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import app.ads.debug.AdsDebugFragment
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import com.unity3d.player.UnityPlayerActivity
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DebugMenuTest {

    /**
     * Every call builds a fresh activity, so a second call shows whatever the first one stored.
     */
    private fun openMenu(): DebugMenuActivity = Robolectric.buildActivity(DebugMenuActivity::class.java).setup().get()

    private fun DebugMenuActivity.menu() = supportFragmentManager.findFragmentById(R.id.fragment_container) as DebugMenuFragment

    /**
     * Lists a group's direct children in order by walking getPreference over indices from 0 to
     * preferenceCount.
     */
    private fun PreferenceGroup.children(): List<Preference> = (0 until preferenceCount).map(::getPreference)

    /**
     * Categories are replaced by their children, but nested groups below them are not expanded,
     * and first throws when no item has the title.
     */
    private fun DebugMenuActivity.item(title: String): Preference = menu().preferenceScreen.children()
        .flatMap { if (it is PreferenceGroup) it.children() else listOf(it) }
        .first { it.title == title }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun menuListsTheRegisteredCategoriesAndRunsTextItems() {
        val activity = openMenu()
        // containsAll lets other categories exist next to these four.
        val categories = activity.menu().preferenceScreen.children().filterIsInstance<PreferenceCategory>().map { it.title }
        assertTrue(categories.containsAll(listOf("Performance", "Logging", "Ads", "Localization")))
        assertTrue(activity.item("Show test interstitial ads") is SwitchPreferenceCompat)
        assertEquals("DEBUG_MENU_TEST_CROSSPROMO_BANNER_ADS", activity.item("Test Cross promo banner").key)

        // The count is read before the click, so the check holds whatever the app's start or
        // earlier tests left in the counter.
        val counter = ApplicationDelegateBase.getInstance().sessionCounter
        val before = counter.count
        val increment = activity.item("Increment session counter")
        increment.performClick()
        assertEquals(before + 1, counter.count)
        // The same click both increments the counter and rewrites the item's summary with the new
        // count.
        assertEquals("Current session count: ${before + 1}", increment.summary)
    }

    @Test
    fun switchStoresItsFlagAndShowsItOnTheNextOpen() {
        val toastSwitch = openMenu().item("Show events toast") as SwitchPreferenceCompat
        // The flag must be off before the click; reading it back through a second opening shows
        // the switch state is stored.
        assertFalse(toastSwitch.isChecked)
        toastSwitch.performClick()
        assertTrue(DebugMenu.isEventsToastEnabled)
        assertTrue((openMenu().item("Show events toast") as SwitchPreferenceCompat).isChecked)

        // With the flag on, an event logged through the usage logger raises a toast naming it once
        // the main looper runs.
        ApplicationDelegateBase.getUsageLogger().log(Event("ToastedEvent"))
        idle()
        assertEquals("Event: ToastedEvent", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eventLogShowsLoggedEventsAndItsBoxesFilterThem() {
        val logger = ApplicationDelegateBase.getUsageLogger()
        // Logs three kinds of event (plain, session, and custom with one parameter), which the
        // checkboxes below filter by kind.
        logger.log(Event("PlainLogged"))
        logger.log(SessionEvent("SessionLogged"))
        logger.log(CustomEvent("BannerAdsLoad", EventParam.ofString("unit", "banner")))

        val activity = openMenu()
        // After the click fragment_container holds an AdsDebugFragment, and the idle lets that
        // fragment transaction finish.
        activity.item("Show session events").performClick()
        idle()
        val log = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AdsDebugFragment
        val view = log.requireView()
        // Rows are read from the adapter, so they follow the current filter without any layout. A
        // name counts as shown when a space comes before it, and custom events show their
        // parameters in brackets after the name.
        fun rows() = (0 until log.listAdapter!!.count).map { log.listAdapter!!.getItem(it) as String }
        fun shown(name: String) = rows().any { it.contains(" $name") }

        assertTrue(shown("PlainLogged") && shown("SessionLogged") && shown("BannerAdsLoad [{unit: banner}]"))
        val bannerRow = rows().indexOfFirst { it.contains("BannerAdsLoad") }
        // Builds a row view from the adapter to read the colour that custom banner rows are drawn
        // in.
        val bannerText = log.listAdapter!!.getView(bannerRow, null, log.listView) as TextView
        assertEquals(Color.parseColor("#FF9800"), bannerText.currentTextColor)

        // Clicks build on one another. After analytics, session events are gone; after custom, the
        // custom banner event goes too; after banners, only the banner event is left.
        view.findViewById<CheckBox>(R.id.analytics_check_box).performClick()
        assertTrue(shown("PlainLogged") && shown("BannerAdsLoad [{unit: banner}]"))
        assertFalse(shown("SessionLogged"))

        view.findViewById<CheckBox>(R.id.custom_check_box).performClick()
        assertTrue(shown("PlainLogged"))
        assertFalse(shown("BannerAdsLoad [{unit: banner}]"))

        view.findViewById<CheckBox>(R.id.banners_check_box).performClick()
        assertTrue(shown("BannerAdsLoad"))
        assertFalse(shown("PlainLogged") || shown("SessionLogged"))
    }

    @Test
    fun localeOverrideIsStoredAppliedAndRestarts() {
        val activity = openMenu()
        // Opens the locale dialog, sets the restart box, and clicks the row whose adapter item
        // equals the code; first throws if the code is not listed.
        fun pick(code: String, restart: Boolean) {
            activity.item("Override locale").performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<CheckBox>(R.id.restart_checkbox).isChecked = restart
            val list = dialog.findViewById<ListView>(R.id.locale_list)
            val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == code }
            list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
            // The dialog closes whether or not the app restarts.
            assertFalse(dialog.isShowing)
        }

        pick("de", restart = false)
        // A menu opened later carries the stored override in its configuration, even without a
        // restart.
        assertEquals("de", openMenu().resources.configuration.locales[0].language)

        // "none" clears the override, so the language falls back to en, the test environment's
        // default.
        pick("none", restart = true)
        assertEquals("en", openMenu().resources.configuration.locales[0].language)
        // The restart is recorded on the original activity as a started UnityPlayerActivity whose
        // flags include CLEAR_TOP.
        val restartIntent = shadowOf(activity).nextStartedActivity
        assertEquals(UnityPlayerActivity::class.java.name, restartIntent.component?.className)
        assertTrue(restartIntent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }
}
