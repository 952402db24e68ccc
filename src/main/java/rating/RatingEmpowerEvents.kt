/*
 * Builds the analytics events for the rating prompt flow, each as a named CustomEvent carrying the
 * current rating, previous rating or iteration label as typed parameters.
 */
package rating

import analytics.events.CustomEvent
import analytics.events.DurationBuckets
import analytics.events.EventParam

internal object RatingEmpowerEvents {

    /**
     * The raw elapsed time in milliseconds is sent alongside a coarse bucket label derived from
     * that same value, so both exact and grouped views are available.
     */
    fun returnAfterStoreOpenEvent(time: Long, rating: Int) = CustomEvent(
        "RatingEmpowerReturnAfterStoreOpen",
        EventParam.ofInt("rating", rating),
        EventParam.ofLong("time", time),
        EventParam.ofString("timeRange", DurationBuckets.bucketLongDurationMillis(time)),
    )

    fun selectIssueShowEvent(rating: Int) = CustomEvent(
        "RatingEmpowerSelectIssueShow",
        EventParam.ofInt("rating", rating),
    )

    fun showEvent(previousRating: Int, iteration: String) = CustomEvent(
        "RatingEmpowerShow",
        EventParam.ofString("iteration", iteration),
        EventParam.ofInt("prev_rating", previousRating),
    )

    fun storeOpenEvent(rating: Int, iteration: String, previousRating: Int) = CustomEvent(
        "RatingEmpowerStoreOpen",
        EventParam.ofInt("rating", rating),
        EventParam.ofString("iteration", iteration),
        EventParam.ofInt("prev_rating", previousRating),
    )
}
