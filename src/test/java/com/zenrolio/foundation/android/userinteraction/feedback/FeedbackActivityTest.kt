/*
 * Tests the feedback questionnaire. open starts FeedbackActivity through the public launch call
 * and then builds it from the recorded intent, and helper extensions pick an option row by its
 * string, tap the RedistButton's inner child and type into the text field, idling after each step.
 * A config maps stage keys to stages, with -1 as the root question list; choosing an option and
 * pressing the button moves to the stage keyed by that option's string resource. A text stage ends
 * by starting a mail intent, and the purchase option starts the paywall for a result.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.feedback.toInitials
import com.unity3d.player.UnityPlayerActivity
import com.zenrolio.foundation.android.components.RedistButton
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseActivity
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseConfig
import com.zenrolio.foundation.applicationmanagement.market.Product
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The 1000dp screen height gives the list room to lay out every row, which the helpers rely on
 * because they call findViewHolderForAdapterPosition with !!.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class FeedbackActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Has only the support address set; tests copy it to swap in stages or add a purchase config.
     */
    private val builtConfig = FeedbackConfig.FeedbackConfigBuilder().setAppEmail("support@example.com").build()

    /** The game's activity opens the questionnaire through the public launch call. */
    private fun open(config: FeedbackConfig?): Activity {
        val host = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        FeedbackActivity.launch(host, config)
        val intent = shadowOf(host).nextStartedActivity
        // Checks that launch targets FeedbackActivity before the same intent is used to build it.
        assertEquals(FeedbackActivity::class.java.name, intent.component!!.className)
        // Idling lets work posted during setup run before the test looks at the screen.
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun Activity.options() = requireViewById<RecyclerView>(R.id.questions_list)

    private fun Activity.choose(option: Int) {
        val list = options()
        // Finds the position whose row text equals the option's string; first throws if no row
        // shows it.
        val position = (0 until list.adapter!!.itemCount).first {
            list.findViewHolderForAdapterPosition(it)!!.itemView.let { view -> (view as TextView).text == getString(option) }
        }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun Activity.button() = requireViewById<RedistButton>(R.id.button)

    private fun Activity.pressButton() {
        // Taps go to the first child, the view that holds clickability, not to the RedistButton
        // itself.
        button().getChildAt(0).performClick()
        idle()
    }

    private fun Activity.type(text: String) {
        requireViewById<EditText>(R.id.user_feedback).setText(text)
        idle()
    }

    private fun firebaseLog() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun launchShowsTheFirstStage() {
        val activity = open(builtConfig)

        assertEquals(app.getString(R.string.feedback_title), activity.requireViewById<TextView>(R.id.title).text.toString())
        // Without a purchase config the purchase option is left out of the root list.
        val labels = (0 until activity.options().adapter!!.itemCount).map {
            (activity.options().findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString()
        }
        // With no purchase config the root list is expected to hold seven options.
        assertEquals(7, labels.size)
        assertFalse(labels.contains(app.getString(R.string.feedback_option_purchase)))
        // The button stays disabled until an option is chosen.
        assertFalse(activity.button().isEnabled)
        assertTrue(firebaseLog().contains("logEvent FeedbackScreenOpen {}"))
    }

    @Test
    fun launchWithoutConfigTakesTheApplicationsConfig() {
        // A null config makes the activity use the application's config, so the default title
        // still shows.
        val activity = open(null)
        assertEquals(app.getString(R.string.feedback_title), activity.requireViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun choosingAnIssueAndSendingTextOpensTheMailAppWithTheReport() {
        val issue = R.string.feedback_option_issues
        // Two stages: the root offers only the issue option, and choosing it leads to a text stage
        // keyed by that option.
        val config = builtConfig.copy(
            stages = mapOf(-1 to QuestionStage(R.string.feedback_title, listOf(issue)), issue to IssueStage(R.string.feedback_issues_title)),
        )
        val activity = open(config)

        activity.choose(issue)
        // Choosing the issue is stored in default shared preferences as wasIssueSelected as soon
        // as it is picked, before the button is pressed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("wasIssueSelected", false))
        activity.pressButton()
        assertEquals(app.getString(R.string.feedback_issues_title), activity.requireViewById<TextView>(R.id.title).text.toString())
        activity.type("The board froze on level 12")
        // On the text stage, once text is entered the button label is the send string.
        assertEquals(app.getString(R.string.feedback_send), activity.button().text.toString())
        activity.pressButton()

        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        // The recipient comes from the config; the subject is the package name and the app label
        // joined by a hyphen.
        assertEquals(listOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("${app.packageName}-${app.applicationInfo.loadLabel(app.packageManager)}", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body begins with a fixed marker, carries the chosen issue's initials in brackets
        // (the toInitials result checked in the next test) and ends with the typed text.
        assertTrue(body, body.startsWith("PLEASE DON’T REMOVE - ["))
        assertTrue(body, body.contains("[F][IFAP]"))
        assertTrue(body, body.endsWith("The board froze on level 12"))
        assertTrue(activity.isFinishing)
        // The click event names the issue by its label text, not by its resource id.
        assertTrue(firebaseLog().contains("logEvent RatingSendFeedbackClick {issue=I found a problem}"))
    }

    @Test
    fun theReportSubjectSkipsEmptyWords() {
        // The newline and the double space produce no letters, and an empty string gives an empty
        // result instead of failing.
        assertEquals("IFAP", "\n I found  a problem".toInitials())
        assertEquals("", "".toInitials())
    }

    @Test
    fun theButtonTakesNoTapsWhileWorkingOrDisabled() {
        val button = open(builtConfig).button()
        val inner = button.getChildAt(0)
        // The state is set directly. An enabled button in PROGRESS keeps its inner view
        // unclickable, and so does a disabled button in TEXT.
        button.isEnabled = true
        button.state = RedistButton.State.PROGRESS
        // Setting a listener after the state must not make the inner view clickable again.
        button.setOnClickListener { }
        assertFalse(inner.isClickable)

        button.isEnabled = false
        button.state = RedistButton.State.TEXT
        assertFalse(inner.isClickable)
    }

    @Test
    fun anEmptyTextIsRefused() {
        val activity = open(builtConfig)
        // The idea option leads to a text stage, so the button starts disabled there.
        activity.choose(R.string.feedback_option_idea)
        activity.pressButton()

        assertFalse(activity.button().isEnabled)
        // Text of only spaces keeps the button disabled, and any non-blank text enables it.
        activity.type("   ")
        assertFalse(activity.button().isEnabled)
        activity.type("More levels, please")
        assertTrue(activity.button().isEnabled)
    }

    @Test
    fun thePurchaseStageLaunchesThePaywall() {
        val purchaseConfig = PurchaseConfig(
            product = Product.Purchase("remove_ads"), appName = 0,
            featureTitle = "Daily bonus", featureSummary = "More coins every day", supportSummary = "Thank you!",
            placement = "feedback", theme = R.style.Theme_Game, noInternetDialogTheme = 0,
            isDarkTheme = false, isVibrationEnabled = false, isSoundEnabled = false, offering = null,
        )
        // Adding a purchase config brings the purchase option into the root list; its stage starts
        // PurchaseActivity for a result.
        val activity = open(builtConfig.copy(purchaseConfig = purchaseConfig))

        activity.choose(R.string.feedback_option_purchase)
        activity.pressButton()

        val paywall = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PurchaseActivity::class.java.name, paywall.component!!.className)
    }
}
