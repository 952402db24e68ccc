/*
 * Builds named feedback and rating analytics events, each a CustomEvent with a fixed name and at
 * most one typed parameter taken from the caller.
 */
package analytics.events

internal object FeedbackEvents {
    fun feedbackScreenOpen() = CustomEvent("FeedbackScreenOpen")

    fun ratingPurchaseScreenOpen(purchased: Boolean) = CustomEvent(
        "RatingOpenPurchaseScreen",
        EventParam.ofBoolean("purchased", purchased)
    )

    /**
     * Shares the rating key with ratingWriteFeedbackShow, so the two events report the same value
     * under one key.
     */
    fun ratingSelectIssueShow(rating: Int) = CustomEvent(
        "RatingSelectIssueShow",
        EventParam.ofInt("rating", rating)
    )

    fun ratingSendFeedbackClick(issue: String) = CustomEvent(
        "RatingSendFeedbackClick",
        EventParam.ofString("issue", issue)
    )

    fun ratingWriteFeedbackShow(rating: Int) = CustomEvent(
        "RatingWriteFeedbackShow",
        EventParam.ofInt("rating", rating)
    )
}
