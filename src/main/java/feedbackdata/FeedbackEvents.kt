package feedbackdata

/**
 * Posted on interaction.InteractionEvents as the feedback screen opens, goes back, sends and finishes.
 */
object FeedbackOpenEvent

object FeedbackBackEvent

object FeedbackSendEvent

object FeedbackFinishEvent
