package ratingstate

/**
 * Sent through RatingResultDispatcher when a rating was sent to the store.
 */
object RatingCompleted
