/*
 * Builds the debug settings screen from the item registry in DebugMenu, and adds this module's own
 * items to that registry. The companion's init block runs when the class is first initialized, so
 * the logging, performance, ads and localization entries are in place before any instance reads
 * DebugMenu.itemsByCategory in onCreatePreferences. Each registered item becomes either a switch
 * or a plain clickable row. Switches store their value under the item's key and send each change
 * to a listener that calls a DebugMenu setter. Text rows run a click action that may rewrite the
 * row, open another fragment or show a dialog.
 */
package com.zenrolio.foundation.android.debug

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ListView
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.R
import com.zenrolio.foundation.android.debug.DebugMenu.SwitchChangeListener
import com.zenrolio.foundation.android.debug.DebugMenu.TextClickListener
import com.zenrolio.foundation.android.debug.DebugMenuItem.SwitchItem
import com.zenrolio.foundation.android.debug.DebugMenuItem.TextItem
import app.ads.debug.AdsDebugFragment
import locale.LocaleOverride

@Keep
class DebugMenuFragment : PreferenceFragmentCompat() {
    /**
     * Turns a SwitchItem into a stored switch row. item.key is also the storage key, so two items
     * with the same key would share one stored value.
     */
    private fun createSwitchPreference(item: SwitchItem): Preference {
        val preference = SwitchPreferenceCompat(requireContext()).apply {
            title = item.title
            summary = item.summary
            key = item.key
            // Persisted under its key in the default preferences, where DebugMenu keeps the flag,
            // so the switch shows the stored state.
            isPersistent = true
        }
        // Returning true lets the switch take and store the new value.
        preference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
            item.changeListener?.onSwitchChanged(requireActivity(), newValue!!)
            true
        }
        return preference
    }

    /**
     * Turns a TextItem into a row that stores nothing and only reacts to clicks. The row itself
     * goes to the click listener, so the action can rewrite its summary, as incrementSessionCount
     * does.
     */
    private fun createTextPreference(item: TextItem): Preference {
        val preference = Preference(requireContext())
        preference.apply {
            title = item.title
            summary = item.summary
            isPersistent = false
        }
        preference.setOnPreferenceClickListener {
            item.clickListener?.onClick(requireActivity(), preference)
            // Returning true marks the click as handled, so the preference skips its default
            // handling, such as starting an intent or a fragment.
            true
        }
        return preference
    }

    /**
     * The screen is built in code, not inflated from XML, so rootKey is not used. Categories and
     * items appear in the iteration order of DebugMenu.itemsByCategory and of each item list.
     */
    override fun onCreatePreferences(
        savedInstanceState: Bundle?, rootKey: String?
    ) {
        val screen = preferenceManager.createPreferenceScreen(requireContext())

        for ((category, categoryItems) in DebugMenu.itemsByCategory) {
            // Items in the general category go straight onto the screen with no header. Every
            // other category gets its own titled group, and that group is added to the screen
            // before any item is added to it, which attaches it to the preference manager its
            // children need.
            val categoryGroup: PreferenceGroup = if (category == DebugMenu.generalCategory) {
                screen
            } else {
                val preferenceCategory = PreferenceCategory(requireContext())
                preferenceCategory.apply {
                    title = category.title
                    summary = category.summary
                    isPersistent = false
                    if (category.isCollapsed) {
                        // A count of 0 hides every item of a collapsed category behind the group's
                        // expand control until the user taps it.
                        initialExpandedChildrenCount = 0
                    }
                }
                screen.addPreference(preferenceCategory)
                preferenceCategory
            }

            for (item in categoryItems) {
                // This when is used as an expression, so it must cover every item type; a new
                // DebugMenuItem subtype needs its own branch here.
                val preference = when (item) {
                    is TextItem -> createTextPreference(item)
                    is SwitchItem -> createSwitchPreference(item)
                }
                categoryGroup.addPreference(preference)
            }
        }

        // The screen is assigned only after it is fully built, so the fragment shows the whole
        // hierarchy at once.
        preferenceScreen = screen
    }

    companion object {
        /**
         * Runs once, when the class is initialized, which happens before any instance reaches
         * onCreatePreferences. It also runs before supportedLocales below is assigned, so none of
         * these registration calls may read that array; it is only read later, from a click.
         */
        init {
            addEventItems()
            addStartupItems()
            addTestAdItems()
            addLocaleItems()
        }

        /**
         * Entry 0 is a marker that clears the override. The others go to LocaleOverride as they
         * are, and this order is the order shown in the picker.
         */
        private val supportedLocales = arrayOf(
            "none", "af", "ar", "be", "bg", "ca", "cs", "da", "de", "el", "es", "et",
            "fa", "fi", "fr", "hi", "hr", "hu", "in", "it", "iw", "ja", "ko", "lt",
            "lv", "ms", "nb", "nl", "pl", "pt", "ro", "ru", "sk", "sl", "sr", "sv",
            "th", "tl", "tr", "uk", "vi", "zh_cn", "zh_tw"
        )

        /**
         * Performance category: two stored switches whose changes go to DebugMenu setters, and one
         * row that bumps the session counter.
         */
        private fun addStartupItems() {
            val category = DebugMenu.performanceCategory
            DebugMenu.addSwitch(
                category,
                "Show startup performance toast",
                key = "PREF_DEBUG_MENU_STARTUP_TOAST",
                changeListener = SwitchChangeListener { activity: Activity, newValue: Any ->
                    applyStartupToast(activity, newValue)
                })
            DebugMenu.addSwitch(
                category,
                "Show ads stack initialization toast",
                key = "PREF_DEBUG_MENU_STARTUP_ADS",
                changeListener = SwitchChangeListener { activity: Activity, newValue: Any ->
                    applyAdsStackToast(activity, newValue)
                })
            // This summary is built once, at registration. It shows the count at that moment
            // until a click refreshes it.
            DebugMenu.addText(
                category,
                "Increment session counter",
                "Current session count: " + ApplicationDelegateBase.getInstance().sessionCounter.count,
                TextClickListener { activity: Activity, preference: Preference ->
                    incrementSessionCount(
                        activity, preference
                    )
                }
            )
        }

        /**
         * Any value that is not a Boolean is dropped. A switch delivers true or false, which goes
         * straight to the setter.
         */
        private fun applyStartupToast(activity: Activity, newValue: Any) {
            if (newValue is Boolean) {
                DebugMenu.setStartupToastEnabled(newValue)
            }
        }

        private fun applyAdsStackToast(activity: Activity, newValue: Any) {
            if (newValue is Boolean) {
                DebugMenu.setStartupAdsEnabled(newValue)
            }
        }

        /**
         * Increments the shared counter, then reads it again instead of adding one locally, so the
         * row shows the stored count. If the row was registered showing 4, one click sets the
         * counter to 5 and the summary to "Current session count: 5".
         */
        private fun incrementSessionCount(activity: Activity, preference: Preference) {
            ApplicationDelegateBase.getInstance().sessionCounter.increment()

            preference.summary =
                "Current session count: ${ApplicationDelegateBase.getInstance().sessionCounter.count}"
        }

        /**
         * Logging category: a stored switch for event toasts and a row that opens the session
         * events screen.
         */
        private fun addEventItems() {
            val category = DebugMenu.loggingCategory
            DebugMenu.addSwitch(
                category,
                "Show events toast",
                key = "PREF_DEBUG_MENU_EVENTS_TOAST",
                changeListener = SwitchChangeListener { activity: Activity, newValue: Any ->
                    applyEventsToast(activity, newValue)
                })
            DebugMenu.addText(
                category,
                "Show session events",
                clickListener = TextClickListener { activity, preference -> openSessionEvents(activity, preference) })
        }

        private fun applyEventsToast(activity: Activity, newValue: Any) {
            if (newValue is Boolean) {
                DebugMenu.setEventsToastEnabled(newValue)
            }
        }

        /**
         * Puts an AdsDebugFragment into R.id.fragment_container and records the transaction on the
         * back stack, so Back returns to this menu. If the activity is not a BaseActivity, the
         * null-checked chain stops and nothing happens.
         */
        private fun openSessionEvents(context: Activity, preference: Preference) {
            val baseActivity = context as? BaseActivity
            baseActivity?.supportFragmentManager?.beginTransaction()?.let {
                it.replace(R.id.fragment_container, AdsDebugFragment())
                it.addToBackStack(null)
                it.commit()
            }
        }

        /**
         * Ads category: one stored switch for each test ad format, and each listener sends the
         * Boolean to its own DebugMenu setter.
         */
        private fun addTestAdItems() {
            val category = DebugMenu.adsCategory
            DebugMenu.addSwitch(
                category,
                "Show test banner ads",
                key = "DEBUG_MENU_TEST_BANNER_ADS",
                changeListener = SwitchChangeListener { activity, newValue -> applyBannerAds(activity, newValue) })
            DebugMenu.addSwitch(
                category,
                "Show test interstitial ads",
                key = "DEBUG_MENU_TEST_INTERSTITIAL_ADS",
                changeListener = SwitchChangeListener { activity, newValue -> applyInterstitialAds(activity, newValue) })
            DebugMenu.addSwitch(
                category,
                "Show test rewarded ads",
                key = "DEBUG_MENU_TEST_REWARDED_ADS",
                changeListener = SwitchChangeListener { activity, newValue -> applyRewardedAds(activity, newValue) })
            DebugMenu.addSwitch(
                category,
                "Show test native ads",
                key = "DEBUG_MENU_TEST_NATIVE_ADS",
                changeListener = SwitchChangeListener { activity, newValue -> applyNativeAds(activity, newValue) })
            DebugMenu.addSwitch(
                category,
                "Show test AppOpen ads",
                key = "DEBUG_MENU_TEST_APPOPEN_ADS",
                changeListener = SwitchChangeListener { activity, newValue -> applyAppOpenAds(activity, newValue) })
            // These arguments are positional: the third is the summary and the fourth is the key,
            // while the calls above name the key.
            DebugMenu.addSwitch(
                category,
                "Test Cross promo banner",
                "Turn off the internet, otherwise real Ad would replace cross promo",
                "DEBUG_MENU_TEST_CROSSPROMO_BANNER_ADS",
                SwitchChangeListener { activity, newValue ->
                    applyCrossPromoBannerAds(
                        activity,
                        newValue
                    )
                })
        }

        /**
         * Like the other apply functions, a non-Boolean value is dropped without calling the
         * setter.
         */
        private fun applyAppOpenAds(activity: Activity, newValue: Any) {
            if (newValue is Boolean) {
                DebugMenu.setTestAppOpenAds(newValue)
            }
        }

        private fun applyCrossPromoBannerAds(activity: Activity, newValue: Any) {
            if (newValue is Boolean) {
                DebugMenu.setTestCrossPromoBanner(newValue)
            }
        }

        private fun applyBannerAds(activity: Activity, newValue: Any) {
            if (newValue is Boolean) {
                DebugMenu.setTestBannerAds(newValue)
            }
        }

        private fun applyInterstitialAds(activity: Activity, newValue: Any) {
            if (newValue is Boolean) {
                DebugMenu.setTestInterstitialAds(newValue)
            }
        }

        private fun applyRewardedAds(activity: Activity, newValue: Any) {
            if (newValue is Boolean) {
                DebugMenu.setTestRewardedAds(newValue)
            }
        }

        private fun applyNativeAds(activity: Activity, newValue: Any) {
            if (newValue is Boolean) {
                DebugMenu.setTestNativeAds(newValue)
            }
        }

        /**
         * Localization has a single row that stores nothing; a click on it opens the locale
         * picker.
         */
        private fun addLocaleItems() {
            DebugMenu.addText(
                DebugMenu.localizationCategory,
                "Override locale",
                clickListener = TextClickListener { activity: Activity, preference: Preference ->
                    showLocalePicker(
                        activity, preference
                    )
                })
        }

        /**
         * Shows a dialog that lists supportedLocales; a tap on an entry stores the override and
         * closes the dialog. show() returns the dialog, which the item handler keeps so it can
         * dismiss it later.
         */
        private fun showLocalePicker(activity: Activity, preference: Preference) {
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.debug_menu_locale_dialog, null)
            val dialog = AlertDialog.Builder(activity)
                .setTitle("Select locale to override")
                .setView(dialogView)
                .show()

            val localeList = dialogView.findViewById<ListView>(R.id.locale_list)
            localeList.adapter =
                ArrayAdapter(activity, android.R.layout.simple_list_item_1, supportedLocales)
            localeList.onItemClickListener =
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    if (position == 0) {
                        // Position 0 is the "none" entry, which clears the override by passing
                        // null. Any other position passes that entry's code, so position 8 passes
                        // "de".
                        LocaleOverride.setLocale(null)
                    } else {
                        LocaleOverride.setLocale(supportedLocales[position])
                    }

                    val applyImmediately: CheckBox =
                        dialogView.findViewById<View>(R.id.restart_checkbox) as CheckBox
                    // When checked, the launch activity is started with CLEAR_TOP. Otherwise the
                    // override is only stored. The dialog closes either way.
                    if (applyImmediately.isChecked) {
                        // Restart the app
                        val intent = activity.baseContext.packageManager
                            .getLaunchIntentForPackage(activity.packageName)!!
                        // If the launch activity is already in this task, CLEAR_TOP closes the
                        // activities above it, including this debug menu, instead of stacking a
                        // new copy on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        activity.startActivity(intent)
                    }
                    // The dialog is dismissed on both paths, so it never stays open over the
                    // screen that follows.
                    dialog.dismiss()
                }
        }
    }
}
