/*
 * Shows a subscription offer banner whose title, text color, icons and background all come from
 * the subscription settings in the in-house configuration. createInHouseView reads those settings
 * and builds the view, and a tap anywhere on it calls the caller's listener. onClick opens the
 * subscription placement through the purchase manager's configuration listener and logs a click
 * event, and onShow logs a display event. Switching the theme only swaps the background drawable.
 * That drawable is loaded through a context whose night mode is forced to match the flag, so
 * resources with night variants follow the banner's theme rather than the system's.
 */
package com.zenrolio.foundation.advertising.inhouse.variant;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.TypefaceCompat;

import com.zenrolio.foundation.advertising.inhouse.InHouseEvents;
import com.zenrolio.foundation.advertising.inhouse.R;

import analytics.Analytics;

import views.ThemeableView;

import config.InHouseConfiguration;
import config.SubscriptionBannerConfiguration;
import config.SubscriptionIcon;

import app.billing.PurchaseManager;

import helpers.ClickWrapper;

import ui.context.ContextResources;

import typeface.FontWeight;

public class SubscriptionBanner extends InHouseAdVariant {

    @NonNull
    private final InHouseConfiguration inHouseConfiguration;

    public SubscriptionBanner(@NonNull Activity activity, @NonNull InHouseConfiguration inHouseConfiguration, boolean isDarkTheme) {
        this(activity,null, inHouseConfiguration, isDarkTheme);
    }

    public SubscriptionBanner(@NonNull Activity activity, Context context, @NonNull InHouseConfiguration inHouseConfiguration, boolean isDarkTheme) {
        super(activity, context, isDarkTheme);
        this.inHouseConfiguration = inHouseConfiguration;
    }

    @Override
    @NonNull
    public ThemeableView createInHouseView(ViewGroup parent, View.OnClickListener clickListener) {
        SubscriptionBannerConfiguration subscriptionBannerConfiguration = inHouseConfiguration.getSubscriptionBannerConfiguration();
        return new SubscriptionBannerInHouseView(parent, clickListener, isDarkTheme, subscriptionBannerConfiguration);
    }

    @Override
    public void onClick() {
            // The placement is identified to the purchase listener by this fixed name, then the
            // click event is logged.
            PurchaseManager.requireInstance().getInHouseConfigurationListener()
                    .onPlacementOpened(activity, "SubscriptionBanner");

            Analytics.getInstance().getTracker().logEvent(InHouseEvents.createSubscribeBannerClickEvent());
    }

    @Override
    public void onShow() {
        Analytics.getInstance().getTracker().logEvent(InHouseEvents.createSubscribeBannerDisplayEvent());
    }

    private class SubscriptionBannerInHouseView implements ThemeableView {
        /**
         * Kept so that setColors can reload the configured background after a theme change.
         */
        private final SubscriptionBannerConfiguration configuration;
        private final View rootView;

        SubscriptionBannerInHouseView(ViewGroup container, final View.OnClickListener listener, boolean darkTheme, SubscriptionBannerConfiguration subscriptionBannerConfiguration) {
            this.configuration = subscriptionBannerConfiguration;

            // Inflated with attachToRoot false; the container only provides layout parameters, and
            // the caller attaches getView.
            rootView = LayoutInflater.from(context).inflate(R.layout.in_house_subscription_layout, container, false);

            rootView.setOnClickListener(new ClickWrapper(listener));

            ImageView iconView = rootView.findViewById(R.id.icon);
            // Both images are picked from the same configured icon value: a small glyph here and a
            // large background image below.
            int iconResId = getIconResId(subscriptionBannerConfiguration.getIcon());
            iconView.setImageResource(iconResId);

            ImageView iconViewBig = rootView.findViewById(R.id.icon_big);
            int bigIconResId = getBigIconResId(subscriptionBannerConfiguration.getIcon());
            iconViewBig.setImageResource(bigIconResId);

            TextView textView = rootView.findViewById(R.id.text);
            textView.setText(configuration.getTitleResId());
            // The text color comes from configuration and setColors never touches it, so it stays
            // the same in both themes.
            textView.setTextColor(context.getResources().getColor(configuration.getColorResId()));

            // Weight is the app's medium font weight and the typeface is rebuilt from the default
            // family, not upright italic.
            int fontWeight = FontWeight.MEDIUM.getWeight();
            Typeface typeface = TypefaceCompat.create(context, null, fontWeight, false);
            textView.setTypeface(typeface);

            setColors(darkTheme);
        }

        /**
         * Maps the four icons onto two large images: STAR and DIAMOND give the star image, CROWN
         * and SHINE the crown image, and any other value falls back to the star image.
         */
        private int getBigIconResId(@NonNull SubscriptionIcon icon) {
            switch (icon) {
                case STAR:
                    return R.drawable.subscription_banner_background_image_star;
                case CROWN:
                    return R.drawable.subscription_banner_background_image_crown;
                case DIAMOND:
                    return R.drawable.subscription_banner_background_image_star;
                case SHINE:
                    return R.drawable.subscription_banner_background_image_crown;
                default:
                    return R.drawable.subscription_banner_background_image_star;
            }
        }

        /**
         * Each of the four icons has its own small drawable; any other value falls back to the
         * star.
         */
        private int getIconResId(@NonNull SubscriptionIcon icon) {
            switch (icon) {
                case STAR:
                    return R.drawable.ic_subscription_banner_star;
                case CROWN:
                    return R.drawable.ic_subscription_banner_crown;
                case DIAMOND:
                    return R.drawable.ic_subscription_banner_diamond;
                case SHINE:
                    return R.drawable.ic_subscription_banner_shine;
                default:
                    return R.drawable.ic_subscription_banner_star;
            }
        }

        private void setColors(boolean darkTheme) {
            // A copy is made so that the configuration held by the shared resources is left
            // unmodified.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            // Clears the night bits and ORs in the requested one; e.g. uiMode 0x21 (type normal
            // 0x01, night yes 0x20) with darkTheme false becomes 0x21 & ~0x30 = 0x01, then 0x01 |
            // 0x10 = 0x11, keeping the type bits.
            configuration.uiMode = (configuration.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) |
                    (darkTheme ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);

            // The new context is used only for this lookup, so the outer context keeps its own
            // night mode.
            Context configurationContext = context.createConfigurationContext(configuration);

            rootView.setBackground(
                    ContextResources.getDrawable(configurationContext, this.configuration.getBackgroundResId()));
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
