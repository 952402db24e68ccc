/*
 * Plays the game's host role end to end and prints what happens, asserting nothing. run calls each
 * plug-in in turn and lets the main looper run for a second after each call. It prints callbacks
 * as they fire and drains the captured Firebase log with firebase(), so each step shows only its
 * own lines. Screens requested by foundation calls are built from the recorded intent by
 * openStartedScreen, which prints their visible texts.
 */
package com.zaldetec.puzzle.jewel.games.blast.free

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.billing.GooglePlayIntentBuilder
import com.android.billingclient.api.BillingClient
import com.unity3d.player.UnityPlayerActivity
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.AdInitializer
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.AdInitializerListener
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.banner.Banner
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.banner.PurchaseUnityBannerClickObserver
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial.Interstitial
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial.InterstitialLoadingListener
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial.InterstitialShowingListener
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.rewarded.RewardLoadingListener
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.rewarded.RewardShowingListener
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.rewarded.Rewarded
import com.zaldetec.puzzle.jewel.games.blast.free.consent.plugin.ConsentListener
import com.zaldetec.puzzle.jewel.games.blast.free.consent.plugin.ConsentManager
import com.zaldetec.puzzle.jewel.games.blast.free.logger.LoggerPlugin
import com.zenrolio.foundation.android.debug.DebugMenuActivity
import com.zenrolio.foundation.android.userinteraction.dialog.InteractionDialog
import com.zenrolio.foundation.android.userinteraction.dialog.InteractionDialogButton
import com.zenrolio.foundation.android.userinteraction.dialog.InteractionDialogConfig
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseActivity
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseConfig
import com.zenrolio.foundation.android.userinteraction.rating.EmpowerRatingScreen
import com.zenrolio.foundation.applicationmanagement.market.Product
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfig
import notification.logger.NotificationLogger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The game's part, and no more: Robolectric starts GameApp from the manifest and the Unity launcher activity; then
 * each plug-in is called as the game's C# calls it, and each foundation screen is opened through its public call.
 * Every callback, screen and Firebase line is printed. Run by README's run command; not a test.
 */
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    /**
     * Init blocks and property initializers run in the order written, so keeping this block above
     * unity puts the provider start-up and the product registration before the Unity activity is
     * built.
     */
    init {
        // The device starts the manifest's providers with the app: androidx.startup registers the ad providers.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // The store knows the app's one product (the billing stand-in knows only what is registered on it).
        BillingClient.registerProduct("remove_ads", BillingClient.ProductType.INAPP, "$1.99", 1_990_000L, "USD", null, null)
    }

    /**
     * Built and taken through create, start and resume when the test instance is constructed, so
     * run finds the activity ready.
     */
    private val unity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()

    /**
     * Runs every main-looper task due within one second of looper time, including short delayed
     * posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun callback(text: String) = println("  callback: $text")

    private fun firebase() {
        // && binds tighter than ||, so every analytics line prints but Crashlytics lines print
        // only at ERROR level. Clearing afterwards keeps one step's lines out of the next.
        ShadowLog.getLogs().filter { it.tag == "FirebaseAnalytics" || it.tag == "FirebaseCrashlytics" && it.type == Log.ERROR }
            .forEach { println("  ${it.tag}: ${it.msg}") }
        ShadowLog.clear()
    }

    /**
     * Collects the text of shown, non-blank TextViews depth first; any other view adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Starts the screen the last call asked for, and prints what it shows. */
    private fun openStartedScreen(from: Activity): Activity? {
        // nextStartedActivity hands out each recorded intent once, so a later call does not reopen
        // the same screen. With no intent, it prints a note and returns null.
        val intent = shadowOf(from).nextStartedActivity ?: return null.also { println("  no screen opened") }
        // Works only for explicit intents: component!! throws for an intent without one, and the
        // class is loaded by name and cast unchecked.
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        println("  screen: ${screen.javaClass.simpleName} ${texts(screen.window.decorView)}")
        return screen
    }

    @Test
    fun run() {
        val activity = unity.get()
        println("GameApp started: ${activity.application.javaClass.simpleName}; Unity activity: ${activity.javaClass.simpleName}")

        println("AdInitializer.initialize")
        AdInitializer.initialize(object : AdInitializerListener {
            override fun onInitialized() = callback("onInitialized")
        })
        idle()
        firebase()

        println("ConsentManager.request")
        ConsentManager.request(object : ConsentListener {
            override fun onMenuItem(isRequired: Boolean) = callback("onMenuItem($isRequired)")
            override fun onReceive() = callback("onReceive")
        })
        idle()
        // Assumes the consent form is the latest dialog and an android.app.AlertDialog; the cast
        // throws otherwise.
        val form = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        println("  consent form: ${texts(form.window!!.decorView)}")
        // Clicking the positive button and idling lets the listener's callbacks print before
        // shouldShowUi is read.
        form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        println("  shouldShowUi: ${ConsentManager.shouldShowUi()}")
        firebase()

        println("Banner.show / hide")
        val banner = Banner()
        banner.show("banner-unit", 0, object : PurchaseUnityBannerClickObserver {
            override fun onBannerClicked() = callback("onBannerClicked")
        })
        idle()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        // Comparing the texts under the content view before and after hide shows what the banner
        // layer added and whether hide removed it.
        println("  banner layer: ${texts(content)}")
        banner.hide()
        idle()
        println("  after hide: ${texts(content)}")
        firebase()

        println("Interstitial.initialize / load / show")
        // The static initialize is given the same ad unit that the instance then loads.
        Interstitial.initialize("interstitial-unit")
        idle()
        val interstitial = Interstitial()
        interstitial.load("interstitial-unit", object : InterstitialLoadingListener {
            override fun onLoad() = callback("onLoad")
        })
        idle()
        // Printed before show, so it tells whether the load finished within the second of idling.
        println("  isLoaded: ${interstitial.isLoaded()}")
        // level_end is passed as the placement; whichever listener methods fire during the next
        // second are printed.
        interstitial.show(object : InterstitialShowingListener {
            override fun onDismiss() = callback("onDismiss")
            override fun onDisplay() = callback("onDisplay")
            override fun onError(errorCode: String) = callback("onError($errorCode)")
        }, "level_end")
        idle()
        firebase()

        println("Rewarded.initialize / load / show")
        Rewarded.initialize("rewarded-unit")
        idle()
        val rewarded = Rewarded()
        rewarded.load(object : RewardLoadingListener {
            override fun onError(errorMessage: String) = callback("onError($errorMessage)")
            override fun onLoad() = callback("onLoad")
        })
        idle()
        rewarded.show(object : RewardShowingListener {
            override fun onDisplay() = callback("onDisplay")
            override fun onDismiss() = callback("onDismiss")
            override fun onRewardedEarned() = callback("onRewardedEarned")
        })
        idle()
        firebase()

        println("LoggerPlugin.LogEvent / LogError / LogUserProperty")
        LoggerPlugin.LogEvent("level_complete", """{"level":"12"}""")
        LoggerPlugin.LogError("NullReferenceException", "Board.Swap ()\nBoard.Update ()")
        LoggerPlugin.LogUserProperty("player_level", "12")
        firebase()

        println("NotificationLogger.log")
        NotificationLogger.log("notification_click", 1)
        firebase()

        println("EmpowerRatingScreen.show")
        // The builder takes the store intent from GooglePlayIntentBuilder and setShowAlways(true).
        // show's return value is printed, then any screen it started is opened.
        val ratingConfig = RatingConfig.RatingConfigBuilder(GooglePlayIntentBuilder.get(activity)).setShowAlways(true).build()
        println("  shown: ${EmpowerRatingScreen.show(activity, ratingConfig, false)}")
        openStartedScreen(activity)
        firebase()

        println("FeedbackActivity.launch")
        // Each launch call only records an intent on the Unity activity; openStartedScreen then
        // builds that screen.
        FeedbackActivity.launch(activity, null)
        openStartedScreen(activity)
        firebase()

        println("InteractionDialog.launch")
        InteractionDialog.launch(activity, InteractionDialogConfig.create(
            title = "Level complete",
            message = "Well played!",
            positiveButton = InteractionDialogButton(android.R.string.ok),
        ))
        openStartedScreen(activity)
        firebase()

        println("PurchaseActivity (paywall)")
        // The paywall is started directly with the contract's intent for remove_ads, the product
        // registered in init.
        activity.startActivity(PurchaseActivity.PurchaseContract.createIntent(activity, PurchaseConfig(
            product = Product.Purchase("remove_ads"), appName = 0,
            featureTitle = "No ads", featureSummary = "Play without interruptions", supportSummary = "Support the game",
            placement = "example", theme = R.style.Theme_Game, noInternetDialogTheme = 0,
            isDarkTheme = false, isVibrationEnabled = false, isSoundEnabled = false, offering = null,
        )))
        openStartedScreen(activity)
        firebase()

        println("Debug menu")
        // Opened by an explicit intent, like the other screens, so openStartedScreen can build it.
        activity.startActivity(Intent(activity, DebugMenuActivity::class.java))
        openStartedScreen(activity)
        Log.i("UnityHostExample", "done")
    }
}
