/*
 * Runs the base application start-up, then registers app-open ads with the unit id from string
 * resources and starts the traffic monitor. The rating config points at this app's Google Play
 * page, and the feedback config carries the support email from resources. Both configs are built
 * anew on each call.
 */
package com.zaldetec.puzzle.jewel.games.blast.free

import app.billing.GooglePlayIntentBuilder
import com.zenrolio.foundation.advertising.applovin.appopen.AppLovinAppOpenAdConfiguration
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdManager
import com.zenrolio.foundation.android.advertising.diagnostics.TrafficMonitor
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfig
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfigProvider
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfig
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfigProvider

/**
 * The game's application: the foundation's start plus its app-open ads, and the rating and
 * feedback screens' configs for when they open without one.
 */
open class GameApp : ApplicationDelegateBase(), RatingConfigProvider, FeedbackConfigProvider {
    override fun onCreate() {
        // Base start-up runs before the ad and monitor setup that follow.
        super.onCreate()
        AppOpenAdManager.initialize(AppLovinAppOpenAdConfiguration(getString(R.string.app_open_ad_unit_id)))
        TrafficMonitor.start()
    }

    override fun ratingConfig(): RatingConfig = RatingConfig.RatingConfigBuilder(GooglePlayIntentBuilder.get(this)).build()

    override fun feedbackConfig(): FeedbackConfig =
        FeedbackConfig.FeedbackConfigBuilder().setAppEmail(getString(R.string.feedback_email)).build()
}
