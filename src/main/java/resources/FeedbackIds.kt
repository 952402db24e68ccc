/*
 * Collects the layouts, view ids, dimension, theme and strings of the feedback screens under short
 * names, all from the user interaction module's R.
 */
package resources

import com.zenrolio.foundation.android.userinteraction.R

object LayoutIds {
    val activityFeedback = R.layout.activity_feedback
    val fragmentFeedback = R.layout.fragment_feedback
    val itemFeedbackQuiz = R.layout.item_feedback_quiz
}

object ResourceIds {
    @JvmField val fragmentContainer = R.id.fragment_container
    @JvmField val input = R.id.input
    @JvmField val icon = R.id.icon
    @JvmField val title = R.id.title
    @JvmField val summary = R.id.summary
    @JvmField val transitionTarget = R.id.transition_target
}

object DimenIds {
    val bubbleStrokeWidth = R.dimen.bubble_stroke_width
}

object DefaultValues {
    val theme = R.style.Theme_Redist_Feedback
}

/**
 * An option's string id is also the key of the stage it opens, so the stage ids equal the options.
 */
object FeedbackResources {
    val feedbackTitle = R.string.feedback_title
    val issuesTitle = R.string.feedback_issues_title
    /**
     * The second input's title uses the levels string, which matches secondInputOption.
     */
    val secondInputTitle = R.string.feedback_levels_title
    val issuesOption = R.string.feedback_option_issues
    val firstInputOption = R.string.feedback_option_idea
    val secondInputOption = R.string.feedback_option_levels
    val thirdInputOption = R.string.feedback_option_other
    val purchaseOption = R.string.feedback_option_purchase
    val ratingOption = R.string.feedback_option_rating
    val fourthInputOption = R.string.feedback_option_contact
    val fifthInputOption = R.string.feedback_option_back
    /**
     * Because the ids are shared, a stage and its option cannot be told apart by id alone.
     */
    val stageIssue = issuesOption
    val stagePurchase = purchaseOption
    val stageRating = ratingOption
    val stageBackToApp = fifthInputOption
    /**
     * The send and continue button labels.
     */
    val sendLabel = R.string.feedback_send
    val continueLabel = R.string.feedback_continue
}
