package analytics.events2

import analytics.events.CustomEvent
import analytics.events.EventParam

/**
 * Event names and parameter keys are logged exactly as written. Changing a string changes what is
 * reported.
 */
internal object FeedbackEvents {
    fun feedbackScreenOpen() = CustomEvent("FeedbackScreenOpen")

    /**
     * The purchased flag is sent as a boolean parameter.
     */
    fun ratingPurchaseScreenOpen(purchased: Boolean) = CustomEvent(
        name = "RatingOpenPurchaseScreen",
        EventParam.ofBoolean("purchased", purchased)
    )

    fun ratingSelectIssueShow(rating: Int) = CustomEvent(
        name = "RatingSelectIssueShow",
        EventParam.ofInt("rating", rating)
    )

    fun ratingSendFeedbackClick(issue: String) = CustomEvent(
        name = "RatingSendFeedbackClick",
        EventParam.ofString("issue", issue)
    )

    fun ratingWriteFeedbackShow(rating: Int) = CustomEvent(
        name = "RatingWriteFeedbackShow",
        EventParam.ofInt("rating", rating)
    )
}
