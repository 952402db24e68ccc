/*
 * Offers ad removal in a banner. The view is built from the upgrade-banner settings in the
 * in-house configuration. A tap opens the purchase placement through the purchase manager's
 * configuration listener, and onShow and onClick each log the matching analytics event.
 */
package com.zenrolio.foundation.advertising.inhouse.variant;

import helpers.ClickWrapper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zenrolio.foundation.advertising.inhouse.InHouseEvents;
import com.zenrolio.foundation.advertising.inhouse.view.InHouseUpgradeView;

import analytics.Analytics;

import views.ThemeableView;

import config.InHouseConfiguration;

import app.billing.PurchaseManager;

public class RemoveAdsBanner extends InHouseAdVariant {

    private final InHouseConfiguration inHouseConfiguration;

    public RemoveAdsBanner(@NonNull Activity activity, InHouseConfiguration inHouseConfiguration, boolean isDarkTheme) {
        this(activity, null, inHouseConfiguration, isDarkTheme);
    }

    public RemoveAdsBanner(@NonNull Activity activity, Context context, InHouseConfiguration inHouseConfiguration, boolean isDarkTheme) {
        super(activity, context, isDarkTheme);
        this.inHouseConfiguration = inHouseConfiguration;
    }

    @Override
    @NonNull
    public ThemeableView createInHouseView(ViewGroup ignored, View.OnClickListener clickListener) {
        InHouseUpgradeView bannerView = new InHouseUpgradeView(context, inHouseConfiguration.getUpgradeBannerConfiguration(), isDarkTheme);
        // The root and its button each get a wrapper around the same listener, so a tap on either
        // reaches one handler.
        bannerView.setOnClickListener(new ClickWrapper(clickListener));
        bannerView.getButton().setOnClickListener(new ClickWrapper(clickListener));

        return bannerView;
    }

    @Override
    public void onClick() {
        // The placement is identified to the purchase listener by this fixed name.
        PurchaseManager.requireInstance().getInHouseConfigurationListener()
                .onPlacementOpened(activity, "removeAdsBanner");

        Analytics.getInstance().getTracker().logEvent(InHouseEvents.createRemoveAdsBannerClickEvent());
    }

    @Override
    public void onShow() {
        Analytics.getInstance().getTracker().logEvent(InHouseEvents.createRemoveAdsBannerDisplayEvent());
    }
}
