/*
 * Maps a star rating from 1 to 5 to the title, hint, button text and image resources shown for it.
 */
package ratingstate

import ratingcore.R

/**
 * Picks the id at rating minus one, so a rating outside 1..5 throws; for example, rating 0 reads
 * ids[-1].
 */
private fun byRating(rating: Int, vararg ids: Int) = ids[rating - 1]

fun ratingTitleRes(rating: Int) = byRating(rating, R.string.rating_title_1, R.string.rating_title_2,
    R.string.rating_title_3, R.string.rating_title_4, R.string.rating_title_5)

/**
 * Ratings 1 through 4 share the low hint; only 5 gets the high one.
 */
fun ratingHintRes(rating: Int) = byRating(rating, R.string.rating_hint_low, R.string.rating_hint_low,
    R.string.rating_hint_low, R.string.rating_hint_low, R.string.rating_hint_high)

/** A format string with one %s for the store name. */
fun ratingButtonTextRes(rating: Int) = byRating(rating, R.string.rating_button_feedback, R.string.rating_button_feedback,
    R.string.rating_button_feedback, R.string.rating_button_feedback, R.string.rating_button_store)

fun ratingImageRes(rating: Int) = byRating(rating, R.drawable.rating_image_low, R.drawable.rating_image_low,
    R.drawable.rating_image_low, R.drawable.rating_image_low, R.drawable.five_star_image)
