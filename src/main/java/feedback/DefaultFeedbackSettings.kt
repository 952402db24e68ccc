package feedback

import app.feedback.IssueSelectionStore
import rating.FeedbackSettings

/**
 * Feedback counts as sent once the user picked an issue on the feedback screen.
 */
internal class DefaultFeedbackSettings : FeedbackSettings {
    /**
     * A new IssueSelectionStore on each call; nothing is cached here.
     */
    override fun isFeedbackSent() = IssueSelectionStore().issueWasSelected
}
