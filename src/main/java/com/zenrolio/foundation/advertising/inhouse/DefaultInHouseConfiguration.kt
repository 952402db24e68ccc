/*
 * Builds the in-house banner view. Each call asks a new CrossPromoBannerShowLogic which banner
 * comes next, maps the result to a variant, and has that variant create its view. Clicks are
 * routed through the overridable onClick, and onShow runs only after a view exists.
 */
package com.zenrolio.foundation.advertising.inhouse

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.annotation.Keep
import com.zenrolio.foundation.advertising.inhouse.variant.CrossPromoBanner
import com.zenrolio.foundation.advertising.inhouse.variant.InHouseAdVariant
import com.zenrolio.foundation.advertising.inhouse.variant.RemoveAdsBanner
import com.zenrolio.foundation.advertising.inhouse.variant.SubscriptionBanner
import views.ThemeableView
import config.InHouseConfiguration

@Keep
open class DefaultInHouseConfiguration : InHouseConfiguration {

    private fun createInHouseAdVariant(activity: Activity, context: Context, isDarkTheme: Boolean): InHouseAdVariant? {
        // A new selector is built for each call, so selection state carries over only through the
        // settings it uses.
        val banner = CrossPromoBannerShowLogic(context, this).selectBannerToShow()
        return when (banner) {
            is BannerToShow.Nothing -> null
            is BannerToShow.Promote -> CrossPromoBanner(activity, context, banner.app, isDarkTheme)
            is BannerToShow.Subscribe -> SubscriptionBanner(activity, context, this, isDarkTheme)
            is BannerToShow.Purchase -> RemoveAdsBanner(activity, context, this, isDarkTheme)
        }
    }

    override fun createView(activity: Activity, context: Context, container: ViewGroup, isDarkTheme: Boolean): ThemeableView? {
        val inHouseAdVariant = createInHouseAdVariant(activity, context, isDarkTheme)
        if (inHouseAdVariant == null) {
            // Nothing is shown when selection returns Nothing, and onShow is not called.
            return null
        }
        // The click lambda passes through onClick so that a subclass can change what happens on a
        // tap.
        val inHouseView: ThemeableView = inHouseAdVariant.createInHouseView(container) { onClick(inHouseAdVariant) }
        inHouseAdVariant.onShow()
        return inHouseView
    }

    protected open fun onClick(variant: InHouseAdVariant) = variant.onClick()
}
