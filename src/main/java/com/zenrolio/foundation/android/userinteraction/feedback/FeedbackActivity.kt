/*
 * Runs a feedback flow whose behaviour comes entirely from a FeedbackConfig parcelled into the
 * launching intent. The companion's launch either emails a report at once or starts this screen.
 * The screen starts on a question stage, and attached FeedbackFragment instances report
 * selections, message text and submit mode back through listeners. A single bottom button either
 * continues to the next stage, opens the purchase or rating screen, leaves, or sends the report
 * email. selectedStage and message are the shared state that later steps read, and every exit goes
 * through the overridden finish.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import feedbackdata.FeedbackBackEvent
import feedbackdata.FeedbackFinishEvent
import feedbackdata.FeedbackOpenEvent
import feedbackdata.FeedbackSendEvent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.IntentCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.commit

import viewbinding.ActivityViewBinder

import app.feedback.FeedbackReport
import app.feedback.IssueSelectionStore

import analytics.events.FeedbackEvents

import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.IntentGuard
import com.zenrolio.foundation.android.userinteraction.databinding.ActivityFeedbackBinding
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseActivity
import com.zenrolio.foundation.android.userinteraction.rating.EmpowerRatingScreen
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfigProvider

import viewbinding.viewBinding

import email.EmailSender

import util.errors.Errors

import ui.padding.InitialPadding
import padding.ViewPadding

import interaction.ClickFeedback
import interaction.InteractionEvents

import java.util.Locale
import kotlin.properties.ReadOnlyProperty

import logging.sendEvent

import monitoring.ScreenMonitor

import resources.FeedbackResources
import resources.LayoutIds
import resources.ResourceIds

class FeedbackActivity : BaseActivity(LayoutIds.activityFeedback) {

    /**
     * Both launchers are registered as field initializers, which the Activity Result API requires
     * to happen before the activity reaches STARTED.
     */
    private val purchaseLauncher =
        registerForActivityResult(PurchaseActivity.PurchaseContract(), ::onPurchaseResult)

    private val ratingLauncher =
        registerForActivityResult(EmpowerRatingScreen.Contract(), ::onRatingResult)

    private val binding: ActivityFeedbackBinding by run<ReadOnlyProperty<FeedbackActivity, ActivityFeedbackBinding>> {
        val rootViewId = -1
        val binder = ActivityViewBinder(ActivityFeedbackBinding::class.java) { activity: Activity ->
            // Without a root id the first child of the content view is the binding root
            if (rootViewId == -1) {
                (ActivityCompat.requireViewById<View>(this, android.R.id.content) as ViewGroup).getChildAt(0)
            } else {
                ActivityCompat.requireViewById<View>(activity, rootViewId)
            }
        }
        viewBinding(this, binder::bind)
    }

    /**
     * Holds the chosen stage, or -1 while nothing is chosen. The value is a key into config.stages
     * and is also used as a string resource id for the analytics title and the email subject.
     */
    private var selectedStage: Int = -1

    /**
     * Holds the latest text reported by a fragment and becomes the email body. It stays empty if
     * no fragment reports text.
     */
    private var message: String = ""

    /**
     * Read on first access, which is in onCreate before super.onCreate, so a missing extra fails
     * at start with an IllegalStateException.
     */
    private val config by lazy { readConfig() }

    private val clickFeedback = ClickFeedback()

    /**
     * These references are created once, so every attached FeedbackFragment gets the same
     * callbacks.
     */
    private val onStageSelected = ::handleStageSelected

    private val onEnabledChanged = ::updateSubmitButton

    private val onMessageChanged = ::onMessageUpdated

    init {
        // Registered in the constructor because fragments restored after recreation re-attach
        // during super.onCreate, and they need their listeners too.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
            if (fragment is FeedbackFragment) {
                fragment.onItemClickListener = onStageSelected
                fragment.onStageChangeListener = onEnabledChanged
                fragment.onMessageReadyListener = onMessageChanged
            }
        }
    }

    private fun readConfig(): FeedbackConfig =
        IntentCompat.getParcelableExtra(intent, KEY_CONFIG, FeedbackConfig::class.java)
            ?: error("Intent does not contain a parcelable value with the key: $KEY_CONFIG.")

    /**
     * With several stages, the root question stage is stored under key -1, and its items are
     * filtered before display. Because && binds tighter than ||, each line is one rule: purchase
     * is hidden when purchaseConfig is null, rating is hidden when a rating already exists (rating
     * != -1), and back-to-app is hidden unless withBackToAppItem is set.
     */
    private fun showInitialStage() {
        val fragment = if (config.isSingleFeedbackStage) {
            FeedbackFragment.newInstance(config.stages.entries.first().value as TitledStage)
        } else {
            val stage = config.stages.getValue(-1) as QuestionStage
            val allowedItems = stage.questionTextItemsRes.filter {
                !(it == FeedbackResources.stagePurchase && config.purchaseConfig == null ||
                        it == FeedbackResources.stageRating && config.rating != -1 ||
                        it == FeedbackResources.stageBackToApp && !config.withBackToAppItem)
            }
            FeedbackFragment.newInstance(stage.copy(questionTextItemsRes = allowedItems))
        }

        showFragment(fragment, isFirstScreen = true)
    }

    /**
     * Dispatches on the item chosen in the current fragment. Purchase can only be selected when
     * purchaseConfig is non-null, because of the filter in showInitialStage. The rating branch
     * needs the application to implement RatingConfigProvider, or the cast throws.
     */
    private fun handlePrimaryAction() {
        when (selectedStage) {
            FeedbackResources.stageBackToApp -> {
                finish()
            }

            FeedbackResources.stagePurchase -> {
                val purchaseConfig = config.purchaseConfig
                purchaseLauncher.launch(purchaseConfig)
            }

            FeedbackResources.stageRating -> {
                ratingLauncher.launch((application as RatingConfigProvider).ratingConfig())
            }

            else -> {
                if (config.rating != -1) {
                    sendEvent(FeedbackEvents.ratingWriteFeedbackShow(config.rating))
                }
                // getValue throws if selectedStage has no entry in config.stages.
                val fragment = FeedbackFragment.newInstance(
                    config.stages.getValue(selectedStage) as TitledStage
                )
                showFragment(fragment, isFirstScreen = false)
                // The new fragment re-enables the button through its selection or message
                // callbacks.
                binding.button.isEnabled = false
            }
        }
    }

    private fun setupViews() {
        binding.button.setOnClickListener(::onPrimaryClicked)
        binding.toolbar.setNavigationOnClickListener(::onBackClicked)
        ViewPadding.applyInsets(binding.root, ::applyWindowInsets)
    }

    private fun onBackClicked(view: View) {
        clickFeedback.onClick()
        onBackPressed()
    }

    /**
     * The top padding always adds the system-bar inset. The bottom uses the keyboard inset while
     * the keyboard is visible, otherwise the system-bar inset. Example: initial bottom 16,
     * navigation bar 48, keyboard 300 gives bottom 316 with the keyboard shown and 64 without it.
     * Left and right padding are kept as they are.
     */
    private fun applyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat,
        initialPadding: InitialPadding
    ) {
        val insetsTypeMask = if (windowInsets.isVisible(WindowInsetsCompat.Type.ime()))
            WindowInsetsCompat.Type.ime() else WindowInsetsCompat.Type.systemBars()

        val insets = windowInsets.getInsets(insetsTypeMask)
        val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        view.updatePadding(
            left = view.paddingLeft,
            top = initialPadding.top + systemBarInsets.top,
            right = view.paddingRight,
            bottom = initialPadding.bottom + insets.bottom
        )
    }

    private fun onPrimaryClicked(view: View) {
        clickFeedback.onClick()
        handlePrimaryAction()
    }

    private fun handleStageSelected(stage: Int) {
        binding.button.isEnabled = true
        selectedStage = stage
        clickFeedback.onClick()
        // The issue flag is set either when the stage's config entry is an IssueStage or when the
        // stage id is stageIssue.
        if (config.stages[stage] is IssueStage || stage == FeedbackResources.stageIssue) {
            IssueSelectionStore().issueWasSelected = true
        }
    }

    private fun onMessageUpdated(message: String) {
        this.message = message
        // Whitespace-only text such as "   " keeps the button disabled.
        binding.button.isEnabled = message.isNotBlank()
    }

    /**
     * Rebinding the click listener replaces the one set in setupViews. Continue still leads to
     * handlePrimaryAction, while send leads to submitFeedback.
     */
    private fun updateSubmitButton(isSubmit: Boolean) {
        if (isSubmit) {
            binding.button.text = getString(FeedbackResources.sendLabel)
            binding.button.setOnClickListener(::onSendClicked)
        } else {
            binding.button.text = getString(FeedbackResources.continueLabel)
            binding.button.setOnClickListener(::onContinueClicked)
        }
    }

    private fun onSendClicked(view: View) {
        InteractionEvents.post(FeedbackSendEvent)
        clickFeedback.onClick()
        submitFeedback()
    }

    private fun onContinueClicked(view: View) {
        clickFeedback.onClick()
        handlePrimaryAction()
    }

    private fun submitFeedback() {
        // The analytics title is resolved through an English-locale context and stripped of HTML,
        // so the event value does not depend on the device language. No event is sent when no
        // stage was chosen.
        if (selectedStage != -1) {
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(Locale.ENGLISH)
            val englishContext = createConfigurationContext(configuration)
            sendEvent(
                FeedbackEvents.ratingSendFeedbackClick(
                    HtmlCompat.fromHtml(englishContext.getString(selectedStage), 0).toString()
                )
            )
        }
        // The report is built even when selectedStage is -1, in which case -1 is passed as
        // subjectResId.
        val feedbackEmail = FeedbackReport(
            context = this,
            subjectResId = selectedStage,
            messageBody = message,
            tags = config.emailParams,
            ratingValue = config.rating
        )
        EmailSender.send(
            context = this,
            email = config.appEmail,
            subject = feedbackEmail.getReportId(),
            body = feedbackEmail.buildReport()
        )
        finish()
    }

    /**
     * The event records both outcomes. The screen stays open after a declined purchase so another
     * option can be picked.
     */
    private fun onPurchaseResult(isPurchased: Boolean) {
        sendEvent(FeedbackEvents.ratingPurchaseScreenOpen(isPurchased))
        if (isPurchased) {
            finish()
        }
    }

    private fun onRatingResult(isSuccess: Boolean) {
        if (isSuccess) {
            finish()
        }
    }

    /**
     * Only later stages go on the back stack, so back from a later stage returns to the previous
     * fragment, while back from the first stage leaves the screen.
     */
    private fun showFragment(fragment: FeedbackFragment, isFirstScreen: Boolean) {
        supportFragmentManager.commit {
            if (!isFirstScreen) {
                addToBackStack(null)
            }
            replace(ResourceIds.fragmentContainer, fragment)
        }
    }

    /**
     * Every finish call in this screen, including the one in submitFeedback, posts the finish
     * event and sets RESULT_OK for the caller that used LAUNCH_ID.
     */
    override fun finish() {
        InteractionEvents.post(FeedbackFinishEvent)
        setResult(RESULT_OK)
        super.finish()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // The button is disabled even when only a fragment is popped, so the fragment shown next
        // must re-enable it through its callbacks.
        binding.button.isEnabled = false
        // When no view has focus, the content root is used, so the keyboard can still be hidden.
        val currentFocus = currentFocus ?: ActivityCompat.requireViewById<View>(
            this,
            android.R.id.content
        )
        WindowCompat.getInsetsController(window, currentFocus)
            .hide(WindowInsetsCompat.Type.ime())
        // The back event is posted only when leaving from the first stage, since otherwise super
        // just pops a fragment.
        if (supportFragmentManager.backStackEntryCount == 0) {
            InteractionEvents.post(FeedbackBackEvent)
        }

        super.onBackPressed()
    }

    override fun onCreate(
        bundle: Bundle?
    ) {
        // Night mode and theme are applied before super.onCreate so that views inflated during
        // creation use them.
        delegate.setLocalNightMode(
            if (config.isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES
            else AppCompatDelegate.MODE_NIGHT_NO
        )
        setTheme(config.theme)
        super.onCreate(bundle)

        // A non-null bundle means recreation, such as after rotation, so the open event fires once
        // per real opening.
        if (bundle == null) {
            InteractionEvents.post(FeedbackOpenEvent)
        }
        clickFeedback.setup(
            isVibrationEnabled = config.isVibrationEnabled,
            isSoundEnabled = config.isSoundEnabled
        )

        setupViews()
        // After recreation the fragment manager has already restored the current stage.
        if (bundle == null) showInitialStage()
        ScreenMonitor.track(this)
    }

    companion object {
        private const val KEY_CONFIG = "KEY_CONFIG"

        /**
         * Request code passed to startActivityForResult in launch.
         */
        private const val LAUNCH_ID = 5917

        /**
         * This direct report has no subject resource and no message body, only the config's tags
         * and rating.
         */
        private fun sendDirectly(context: Context, config: FeedbackConfig) {
            val feedbackEmail = FeedbackReport(
                context = context,
                tags = config.emailParams,
                ratingValue = config.rating
            )
            EmailSender.send(
                context = context,
                email = config.appEmail,
                subject = feedbackEmail.getReportId(),
                body = feedbackEmail.buildReport()
            )
        }

        fun launch(activity: Activity, config: FeedbackConfig?) {
            // An explicit config wins. Otherwise the application delegate must implement
            // FeedbackConfigProvider, and any failure there, such as a failed cast, goes to
            // Errors.missingProvider.
            val feedbackConfig = runCatching {
                config ?: (ApplicationDelegateBase.getInstance() as FeedbackConfigProvider).feedbackConfig()
            }.getOrElse {
                Errors.missingProvider(FeedbackConfigProvider::class.java)
            }
            if (feedbackConfig.openEmailDirectly) {
                sendDirectly(activity, feedbackConfig)
            } else {
                val intent = Intent(null, null, activity, FeedbackActivity::class.java)
                intent.putExtra(KEY_CONFIG, feedbackConfig)
                IntentGuard.getInstance().track(intent)
                activity.startActivityForResult(intent, LAUNCH_ID, null)
            }
            // Analytics are sent on both paths. A rating of -1 means no rating was given, so the
            // plain feedback event is used; otherwise the event carries the rating value.
            if (feedbackConfig.rating == -1) {
                sendEvent(FeedbackEvents.feedbackScreenOpen())
            } else {
                sendEvent(FeedbackEvents.ratingSelectIssueShow(feedbackConfig.rating))
            }
        }
    }
}
