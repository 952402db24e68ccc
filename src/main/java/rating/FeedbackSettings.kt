/*
 * Tells whether the user's feedback has already been sent.
 */
package rating

internal interface FeedbackSettings {
    fun isFeedbackSent(): Boolean
}
