/*
 * Wraps preference reads and writes under fixed keys; each property reads or writes the store on
 * every access, and nothing is cached in the object.
 */
package com.zenrolio.foundation.advertising.inhouse

import preferences.Preferences

/** The in-house banner rotation state, kept in the app's preferences across views and launches. */
class InHouseSettings {
    private val store = Preferences()

    var subscribeBannerWasShown: Boolean
        get() = store.getBoolean(KEY_SUBSCRIBE_SHOWN, false)
        set(value) = store.putBoolean(KEY_SUBSCRIBE_SHOWN, value)

    var crossPromoBannerWasShown: Boolean
        get() = store.getBoolean(KEY_CROSS_PROMO_SHOWN, false)
        set(value) = store.putBoolean(KEY_CROSS_PROMO_SHOWN, value)

    /** Cycles High, Medium, Low. */
    val inHouseBannerPriorityGroup: InHouseAppPriority
        get() = InHouseAppPriority.entries[store.getInt(KEY_PRIORITY_GROUP, 0)]

    /**
     * Keys are the prefix plus the enum constant name, so renaming a constant loses its flag.
     */
    fun getAppWasPromoted(app: CrossPromoBannerApp) = store.getBoolean(KEY_PROMOTED + app.name, false)

    fun setAppWasPromoted(app: CrossPromoBannerApp) = store.putBoolean(KEY_PROMOTED + app.name, true)

    fun clearAllAppWasPromoted() = CrossPromoBannerApp.entries.forEach { store.remove(KEY_PROMOTED + it.name) }

    /**
     * Stores the next index modulo 3, e.g. 2 wraps to 0, which the getter reads back as the first
     * priority entry.
     */
    fun updatePriorityGroup() = store.putInt(KEY_PRIORITY_GROUP, (inHouseBannerPriorityGroup.ordinal + 1) % 3)

    private companion object {
        const val KEY_SUBSCRIBE_SHOWN = "in_house_subscribe_shown"
        const val KEY_CROSS_PROMO_SHOWN = "in_house_cross_promo_shown"
        const val KEY_PRIORITY_GROUP = "in_house_priority_group"
        const val KEY_PROMOTED = "in_house_promoted_"
    }
}
