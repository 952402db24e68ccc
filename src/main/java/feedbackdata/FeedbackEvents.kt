package feedbackdata

/**
 * Posted on resources.FeedbackEventBus as the feedback screen opens, goes back, sends and finishes.
 */
object FeedbackOpenEvent

object FeedbackBackEvent

object FeedbackSendEvent

object FeedbackFinishEvent
