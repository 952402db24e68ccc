/*
 * Shows an in-house banner that promotes another app and, when it is tapped, opens a store listing
 * for that app. The host calls createInHouseView, which builds the banner from the promoted app's
 * icon, title and description resources and hands one listener to both the whole banner and its
 * install button. onShow and onClick are the display and tap callbacks. Each logs an analytics
 * event keyed by the promoted app's display name, and onClick also posts a user action and
 * launches an intent built from the package name, a referrer and a fixed campaign name. Colors
 * follow the dark-theme flag and can be switched later through setDarkTheme.
 */
package com.zenrolio.foundation.advertising.inhouse.variant;

import helpers.ClickWrapper;
import helpers.IntentLauncher;
import helpers.ReferrerProvider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenrolio.foundation.advertising.inhouse.CrossPromoBannerApp;
import com.zenrolio.foundation.advertising.inhouse.InHouseEvents;
import com.zenrolio.foundation.advertising.inhouse.R;
import com.google.android.material.button.MaterialButton;

import analytics.Analytics;

import views.ThemeableView;

import billing.PromoIntents;

import events.UserActions;

public class CrossPromoBanner extends InHouseAdVariant {

    /**
     * Supplies the icon, title and description resources for the view, plus the package name and
     * display name used by the store intent and the analytics events.
     */
    private final CrossPromoBannerApp appToPromote;

    /**
     * Campaign tag passed to the intent factory with every store link this banner opens.
     */
    private static final String CAMPAIGN_NAME = "CrossPromoBanner";

    /**
     * Passes a null context, so the base class falls back to the activity for inflation and
     * resources.
     */
    public CrossPromoBanner(@NonNull Activity activity, CrossPromoBannerApp appToPromote, boolean isDarkTheme) {
        this(activity, null, appToPromote, isDarkTheme);
    }

    public CrossPromoBanner(@NonNull Activity activity, Context context, CrossPromoBannerApp appToPromote, boolean isDarkTheme) {
        super(activity, context, isDarkTheme);
        this.appToPromote = appToPromote;
    }

    @Override
    @NonNull
    public ThemeableView createInHouseView(ViewGroup parent, View.OnClickListener clickListener) {
        // The view starts with the theme flag fixed at construction; the caller can change it
        // afterwards through setDarkTheme.
        return new CrossPromoBannerInHouseView(parent, clickListener, isDarkTheme);
    }

    @Override
    public void onClick() {
        // The user action is posted first, then the store intent is built and launched, and the
        // click event is logged last.
        UserActions.post(UserActions.Action.GoToAppStore);

        String referrer = ReferrerProvider.getReferrer(activity);

        Intent marketIntent =
                PromoIntents.Factory.create(activity, appToPromote.zenrolioApp.packageName, referrer, CAMPAIGN_NAME);
        // Starts the store activity in a separate task rather than on top of the current one.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentLauncher.launch(activity, marketIntent);

        Analytics.getInstance().getTracker().logEvent(InHouseEvents.createPromoBannerClickEvent(appToPromote.zenrolioApp.getName(activity)));
    }

    @Override
    public void onShow() {
        Analytics.getInstance().getTracker().logEvent(InHouseEvents.createPromoBannerDisplayEvent(appToPromote.zenrolioApp.getName(activity)));
    }

    /**
     * Inner class, so it reads the outer context and appToPromote; it keeps the root plus the
     * three views whose colors depend on the theme.
     */
    private class CrossPromoBannerInHouseView implements ThemeableView {
        private final View rootView;
        private final MaterialButton installButton;
        private final TextView title, description;

        CrossPromoBannerInHouseView(ViewGroup container, final View.OnClickListener listener,
                                    boolean darkTheme) {

            // Inflated with attachToRoot false: the container only supplies layout parameters, and
            // whoever calls getView must add the view to a parent.
            rootView = LayoutInflater.from(context).inflate(R.layout.in_house_banner_layout, container, false);

            // The root and the install button each get their own wrapper around the same listener,
            // so a tap anywhere on the banner reaches one handler.
            rootView.setOnClickListener(new ClickWrapper(listener));
            ImageView icon = rootView.findViewById(R.id.in_house_icon);
            icon.setImageResource(appToPromote.iconResId);

            title = rootView.findViewById(R.id.in_house_title);
            title.setText(appToPromote.titleResId);

            description = rootView.findViewById(R.id.in_house_description);
            description.setText(appToPromote.descriptionResId);

            installButton = rootView.findViewById(R.id.in_house_install_button);
            installButton.setOnClickListener(new ClickWrapper(listener));
            setColors(darkTheme);
        }

        /**
         * Every call sets all five colors in either branch, so switching themes back and forth
         * leaves no color from the previous theme behind.
         */
        private void setColors(boolean darkTheme) {
            if (darkTheme) {
                rootView.setBackgroundResource(R.color.in_house_banner_background_dark);
                // A single-color state list is used, so every button state gets the same
                // background tint.
                installButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.in_house_banner_button_bg_dark)));
                installButton.setTextColor(context.getResources().getColor(R.color.in_house_banner_button_text_dark));
                title.setTextColor(context.getResources().getColor(R.color.redist_text_primary_dark));
                description.setTextColor(context.getResources().getColor(R.color.redist_text_secondary_dark));
            } else {
                rootView.setBackgroundResource(R.color.in_house_banner_background);
                installButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.in_house_banner_button_bg)));
                installButton.setTextColor(context.getResources().getColor(R.color.in_house_banner_button_text));
                title.setTextColor(context.getResources().getColor(R.color.redist_text_primary_light));
                description.setTextColor(context.getResources().getColor(R.color.redist_text_secondary_light));
            }
        }

        @Override
        @NonNull
        public View getView() {
            return rootView;
        }

        @Override
        public void setDarkTheme(boolean isDarkTheme) {
            setColors(isDarkTheme);
        }
    }
}
