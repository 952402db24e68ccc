/*
 * Decides whether the rating prompt should be shown now, returning a RatingState with a flag and,
 * for the escalating tiers, the tier number. It snapshots stored rating settings and user settings
 * once at construction, then evaluate() runs an ordered chain of checks. Earlier checks take
 * priority: the forced-show config, new users, sent feedback, an existing 1–5 rating, the first
 * show, and the three-month repeat come before the attempt tiers.
 */
package rating

import feedback.DefaultFeedbackSettings
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfig
import java.util.Date
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import settings.UserSettings

internal class RatingPromptPolicy @JvmOverloads constructor(
    ratingConfig: RatingConfig,
    private val feedbackSettings: FeedbackSettings = DefaultFeedbackSettings(),
    private val ratingSettings: RatingSettings = RatingSettingsStore(ratingConfig.persistenceScope),
    userSettings: UserSettings = ApplicationDelegateBase.getInstance().getUserSettings(),
) {

    private val showAlways = ratingConfig.showAlways
    /**
     * These values are read once here, so a policy instance does not see settings written after it
     * was built; create a new one to re-evaluate.
     */
    private val ratingValue = ratingSettings.ratingValue
    private val ratingScreenDisplayed = ratingSettings.isScreenDisplayed
    private val shownDate = ratingSettings.shownDate
    private val shownLaunchNumber = ratingSettings.shownLaunchNumber
    private val storeTime = ratingSettings.storeTime.milliseconds
    private val launchCount = userSettings.launchCount
    private val installDate = Date(userSettings.installDate)
    private val isNewUser = userSettings.isNewUser

    private fun isOlderThanDays(date: Date, days: Int): Boolean {
        // The Int days is widened to Long by the multiplication, so large day counts do not
        // overflow; true only when now is strictly after the shifted date.
        return Date(System.currentTimeMillis()).after(Date(date.time + days * DAY_IN_MILLIS))
    }

    private fun hasReachedThreshold(launchesSinceShown: Int, days: Int): Boolean {
        // Example: shown at launch 12, launchesSinceShown 30 needs launchCount of at least 42, and
        // the last show must also be over 30 days old.
        return launchCount >= shownLaunchNumber + launchesSinceShown &&
            isOlderThanDays(shownDate, days)
    }

    @Suppress("ReturnCount")
    fun evaluate(): RatingState {
        // The forced-show setting overrides every other rule, including new users and sent
        // feedback.
        if (showAlways) {
            return RatingState(
                shouldShow = true,
                attempt = -1,
            )
        }
        if (isNewUser) {
            return RatingState(shouldShow = false, attempt = -1)
        }

        if (feedbackSettings.isFeedbackSent()) {
            return RatingState(shouldShow = false, attempt = -1)
        }

        if (ratingValue in 1..4) {
            // Low rating: show again after 30 launches and 30 days
            val shouldShow = hasReachedThreshold(launchesSinceShown = 30, days = 30)
            return RatingState(shouldShow = shouldShow, attempt = -1)
        }

        // Top rating: skip if the store visit took between 15 seconds and 3 minutes
        if (ratingValue == 5) {
            // An unrecorded store time reads as 0 ms, which lies outside the range, so it does not
            // block the prompt.
            val shouldShow = storeTime !in MIN_DELAY..MAX_DELAY &&
                hasReachedThreshold(launchesSinceShown = 30, days = 30)
            return RatingState(shouldShow = shouldShow, attempt = -1)
        }

        // First show: at least 5 launches and 2 days after install
        if (launchCount >= 5 && isOlderThanDays(installDate, 2) && !ratingScreenDisplayed) {
            return RatingState(shouldShow = true, attempt = -1)
        }

        // Show again every three months
        if (isOlderThanDays(shownDate, 90)) {
            return RatingState(shouldShow = true, attempt = -1)
        }

        // Tiers run from the longest wait to the shortest, and each fires only if the stored
        // attempt is below its number, returned as 4, 3, 2 or 1. Example: stored attempt 2 with 12
        // launches and 6 days since the last show fails the 30/30 and 20/10 thresholds, reaches
        // 10/5 but 2 < 2 fails, reaches 5/3 but 2 < 1 fails, so nothing is shown.
        return when {
            hasReachedThreshold(launchesSinceShown = 30, days = 30)
                && ratingSettings.attempt < LIMIT_ATTEMPTS -> {
                RatingState(shouldShow = true, attempt = LIMIT_ATTEMPTS)
            }
            hasReachedThreshold(launchesSinceShown = 20, days = 10)
                && ratingSettings.attempt < LIMIT_ATTEMPTS - 1 -> {
                RatingState(shouldShow = true, attempt = LIMIT_ATTEMPTS - 1)
            }
            hasReachedThreshold(launchesSinceShown = 10, days = 5)
                && ratingSettings.attempt < LIMIT_ATTEMPTS - 2 -> {
                RatingState(shouldShow = true, attempt = LIMIT_ATTEMPTS - 2)
            }
            hasReachedThreshold(launchesSinceShown = 5, days = 3)
                && ratingSettings.attempt < LIMIT_ATTEMPTS - 3 -> {
                RatingState(shouldShow = true, attempt = LIMIT_ATTEMPTS - 3)
            }
            else -> RatingState(shouldShow = false, attempt = -1)
        }
    }

    companion object {
        private val MIN_DELAY = 15.seconds
        private val MAX_DELAY = 3.minutes
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000.
         */
        private const val DAY_IN_MILLIS = 86400000L
        private const val LIMIT_ATTEMPTS = 4
    }
}
