/*
 * Holds the debug menu's contents as an ordered map from category to items, filled by addSwitch
 * and addText and read back through itemsByCategory. Switch items save Boolean values to
 * Preferences themselves before passing the change on. The flag accessors read and write
 * Preferences booleans under fixed keys, and getDeviceIdHash hashes the device's ANDROID_ID.
 */
package com.zenrolio.foundation.android.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.provider.Settings
import androidx.preference.Preference
import analytics.Analytics
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.debug.DebugMenuItem.SwitchItem
import com.zenrolio.foundation.android.debug.DebugMenuItem.TextItem
import preferences.Preferences
import java.security.MessageDigest

/**
 * The debug menu's items by category, and the flags its switches set. Every switch stores its
 * value under its key, so the flags persist.
 */
object DebugMenu {
    /**
     * A data class, so two categories with equal title, expanded and summary are the same map key
     * and share one item list.
     */
    data class MenuCategory(
        val title: CharSequence?,
        val expanded: Boolean = true,
        val summary: CharSequence? = null,
    ) {
        val isCollapsed: Boolean
            get() = !expanded
    }

    fun interface SwitchChangeListener {
        fun onSwitchChanged(activity: Activity, newValue: Any)
    }

    fun interface TextClickListener {
        fun onClick(activity: Activity, preference: Preference)
    }

    @JvmField
    val generalCategory = MenuCategory(null)

    @JvmField
    val performanceCategory = MenuCategory("Performance")

    @JvmField
    val loggingCategory = MenuCategory("Logging")

    @JvmField
    val adsCategory = MenuCategory("Ads")

    @JvmField
    val localizationCategory = MenuCategory("Localization")

    /**
     * LinkedHashMap keeps categories in the order their first item was added, which is the order
     * they are read back in.
     */
    private val items = LinkedHashMap<MenuCategory, MutableList<DebugMenuItem>>()

    /**
     * Returns the backing map itself, typed read-only, so it reflects items added later.
     */
    val itemsByCategory: Map<MenuCategory, List<DebugMenuItem>>
        get() = items

    private fun add(category: MenuCategory, item: DebugMenuItem) {
        // getOrPut creates a category's list on its first item; later items append in call order.
        items.getOrPut(category) { mutableListOf() } += item
    }

    /**
     * The switch's new value is stored under key before the listener runs.
     */
    @JvmStatic
    @JvmOverloads
    fun addSwitch(
        category: MenuCategory,
        title: String,
        summary: String? = null,
        key: String,
        changeListener: SwitchChangeListener? = null,
    ) {
        // The caller's listener is wrapped; a value that is not a Boolean is not stored but still
        // reaches it.
        add(category, SwitchItem(title, summary, key, SwitchChangeListener { activity, newValue ->
            if (newValue is Boolean) Preferences().putBoolean(key, newValue)
            changeListener?.onSwitchChanged(activity, newValue)
        }))
    }

    @JvmStatic
    @JvmOverloads
    fun addText(
        category: MenuCategory,
        title: String,
        summary: String? = null,
        clickListener: TextClickListener? = null,
    ) {
        add(category, TextItem(title, summary, clickListener))
    }

    /**
     * The debug menu is on in debuggable builds.
     */
    @JvmStatic
    val isEnabled: Boolean
        get() = Analytics.getInstance().isDebug

    /**
     * A key never written reads as false.
     */
    private fun flag(key: String) = Preferences().getBoolean(key, false)

    private fun setFlag(key: String, value: Boolean) = Preferences().putBoolean(key, value)

    @JvmStatic
    fun setEventsToastEnabled(enabled: Boolean) = setFlag("PREF_DEBUG_MENU_EVENTS_TOAST", enabled)

    /**
     * Reads the same key setEventsToastEnabled writes; the two strings must stay equal.
     */
    @JvmStatic
    val isEventsToastEnabled: Boolean
        get() = flag("PREF_DEBUG_MENU_EVENTS_TOAST")

    @JvmStatic
    fun setStartupToastEnabled(enabled: Boolean) = setFlag("PREF_DEBUG_MENU_STARTUP_TOAST", enabled)

    @JvmStatic
    fun setStartupAdsEnabled(enabled: Boolean) = setFlag("PREF_DEBUG_MENU_STARTUP_ADS", enabled)

    @JvmStatic
    fun setTestBannerAds(enabled: Boolean) = setFlag("DEBUG_MENU_TEST_BANNER_ADS", enabled)

    @JvmStatic
    fun setTestInterstitialAds(enabled: Boolean) = setFlag("DEBUG_MENU_TEST_INTERSTITIAL_ADS", enabled)

    @JvmStatic
    fun isTestInterstitialAds(): Boolean = flag("DEBUG_MENU_TEST_INTERSTITIAL_ADS")

    @JvmStatic
    fun setTestRewardedAds(enabled: Boolean) = setFlag("DEBUG_MENU_TEST_REWARDED_ADS", enabled)

    @JvmStatic
    fun setTestNativeAds(enabled: Boolean) = setFlag("DEBUG_MENU_TEST_NATIVE_ADS", enabled)

    @JvmStatic
    fun setTestAppOpenAds(enabled: Boolean) = setFlag("DEBUG_MENU_TEST_APPOPEN_ADS", enabled)

    @JvmStatic
    val isTestAppOpenAds: Boolean
        get() = flag("DEBUG_MENU_TEST_APPOPEN_ADS")

    @JvmStatic
    fun setTestCrossPromoBanner(enabled: Boolean) = setFlag("DEBUG_MENU_TEST_CROSSPROMO_BANNER_ADS", enabled)

    @JvmStatic
    fun isTestCrossPromoBanner(): Boolean = flag("DEBUG_MENU_TEST_CROSSPROMO_BANNER_ADS")

    /**
     * The consent SDK's test-device id: MD5 of ANDROID_ID in upper-case hex.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceIdHash(): String {
        val androidId = Settings.Secure.getString(ApplicationDelegateBase.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        // A null ANDROID_ID is hashed as empty input. Each of the 16 digest bytes becomes two
        // upper-case hex digits, zero-padded, so byte 10 gives 0A and the result has 32
        // characters.
        return MessageDigest.getInstance("MD5").digest(androidId.orEmpty().toByteArray())
            .joinToString("") { "%02X".format(it) }
    }
}
