package com.zenrolio.foundation.android.userinteraction.rating

/**
 * Implemented by the application when EmpowerRatingScreen.show is called without a config.
 */
interface RatingConfigProvider {
    /**
     * Non-null, so the rating screen always gets a config from here.
     */
    fun ratingConfig(): RatingConfig
}
