package rating

import java.util.Date

/**
 * What the prompt policy and EmpowerRatingScreen.markRated read from the stored rating state.
 */
interface RatingSettings {
    /**
     * Read-only; saveStoreTime is the only write through this interface.
     */
    val shownLaunchNumber: Int
    val attempt: Int
    val isScreenDisplayed: Boolean
    val ratingValue: Int
    val storeTime: Long
    val shownDate: Date

    fun saveStoreTime()
}
