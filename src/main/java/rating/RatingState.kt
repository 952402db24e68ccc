/*
 * Holds the prompt decision: whether to show, and which attempt tier fired, with -1 outside the
 * tiers.
 */
package rating

internal data class RatingState(

    val shouldShow: Boolean,

    val attempt: Int,
) {
    companion object
}
