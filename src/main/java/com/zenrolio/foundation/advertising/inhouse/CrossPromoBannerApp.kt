package com.zenrolio.foundation.advertising.inhouse

import android.content.Context

/** An app of the company, by package name and display name. */
class ZenrolioApp(@JvmField val packageName: String, private val nameResId: Int) {
    /**
     * Resolved on each call, so it follows the context's current locale.
     */
    fun getName(context: Context): String = context.getString(nameResId)
}

/**
 * The company's apps that the cross-promo banner may advertise, with the strings and icon it shows.
 * None is listed in this tree, so the rotation skips the cross-promo banner.
 */
enum class CrossPromoBannerApp(
    @JvmField val zenrolioApp: ZenrolioApp,
    val priority: InHouseAppPriority,
    @JvmField val titleResId: Int,
    @JvmField val descriptionResId: Int,
    @JvmField val iconResId: Int,
) {
    /**
     * The lone semicolon ends an empty entry list; new apps go as entries before it.
     */
    ;
}
