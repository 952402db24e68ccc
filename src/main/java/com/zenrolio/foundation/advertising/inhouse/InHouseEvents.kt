/*
 * Builds the analytics events of the in-house banners: a display and a click event for each of the
 * cross-promo, remove-ads and subscribe banners. Only the cross-promo pair carries a parameter,
 * the promoted app's name.
 */
package com.zenrolio.foundation.advertising.inhouse

import analytics.events.Event
import logging.newEvent

object InHouseEvents {
    @JvmStatic
    fun createPromoBannerDisplayEvent(appName: String): Event = newEvent("InHousePromoBannerDisplay") { putString("app", appName) }

    @JvmStatic
    fun createPromoBannerClickEvent(appName: String): Event = newEvent("InHousePromoBannerClick") { putString("app", appName) }

    @JvmStatic
    fun createRemoveAdsBannerDisplayEvent(): Event = newEvent("InHouseRemoveAdsBannerDisplay")

    @JvmStatic
    fun createRemoveAdsBannerClickEvent(): Event = newEvent("InHouseRemoveAdsBannerClick")

    @JvmStatic
    fun createSubscribeBannerDisplayEvent(): Event = newEvent("InHouseSubscribeBannerDisplay")

    @JvmStatic
    fun createSubscribeBannerClickEvent(): Event = newEvent("InHouseSubscribeBannerClick")
}
