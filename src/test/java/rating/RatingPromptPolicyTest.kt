/*
 * Checks the RatingState that the rating prompt policy computes from a config, a feedback flag,
 * stored prompt history and user data. Each case passes a Stored record and overrides of launch
 * count, install age and flags to evaluate, which builds a fresh policy every time.
 */
package rating

import android.content.Intent
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.UserSettings
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RatingPromptPolicyTest {
    private val day = 86_400_000L
    private val now get() = System.currentTimeMillis()

    private class Stored(
        override val ratingValue: Int = 0,
        override val storeTime: Long = 0,
        override val attempt: Int = 0,
        override val isScreenDisplayed: Boolean = true,
        override val shownLaunchNumber: Int = 10,
        daysAgo: Int = 1,
    ) : RatingSettings {
        // The date lies daysAgo whole days before construction, computed as Long. For example, 31
        // gives 31 × 86,400,000 = 2,678,400,000 ms back.
        override val shownDate = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
        override fun saveStoreTime() = Unit
    }

    private fun evaluate(
        stored: Stored,
        launches: Int = 10,
        installedDaysAgo: Int = 100,
        newUser: Boolean = false,
        feedbackSent: Boolean = false,
        showAlways: Boolean = false,
    ): RatingState {
        val config = RatingConfig.RatingConfigBuilder(Intent()).setShowAlways(showAlways).build()
        val user = object : UserSettings {
            override val launchCount = launches
            override val installDate = now - installedDaysAgo * day
            override val isNewUser = newUser
        }
        val feedback = object : FeedbackSettings {
            override fun isFeedbackSent() = feedbackSent
        }
        return RatingPromptPolicy(config, feedback, stored, user).evaluate()
    }

    @Test
    fun showAlwaysWinsNewUsersAndSentFeedbackNever() {
        // show-always gives true even for a new user who has sent feedback. Without it, either one
        // gives false even at 50 launches.
        assertEquals(RatingState(true, -1), evaluate(Stored(), newUser = true, feedbackSent = true, showAlways = true))
        assertEquals(RatingState(false, -1), evaluate(Stored(isScreenDisplayed = false), launches = 50, newUser = true))
        assertEquals(RatingState(false, -1), evaluate(Stored(isScreenDisplayed = false), launches = 50, feedbackSent = true))
    }

    @Test
    fun lowRatingAsksAgainAfter30LaunchesAnd30Days() {
        // With the last show at launch 10, 40 launches is 30 more. A rating of 3 then asks again
        // after 31 days, but not at 39 launches or after only 29 days.
        assertEquals(RatingState(true, -1), evaluate(Stored(ratingValue = 3, daysAgo = 31), launches = 40))
        assertEquals(RatingState(false, -1), evaluate(Stored(ratingValue = 3, daysAgo = 31), launches = 39))
        assertEquals(RatingState(false, -1), evaluate(Stored(ratingValue = 3, daysAgo = 29), launches = 40))
    }

    @Test
    fun fiveStarsWithAStoreVisitOf15sTo3minNeverAsksAgain() {
        // A 60,000 ms store visit lies within 15 s to 3 min, so five stars stop asking even 90
        // launches and 100 days later. A 5,000 ms visit does not, and the prompt asks again.
        assertEquals(RatingState(false, -1), evaluate(Stored(ratingValue = 5, storeTime = 60_000, daysAgo = 100), launches = 100))
        assertEquals(RatingState(true, -1), evaluate(Stored(ratingValue = 5, storeTime = 5_000, daysAgo = 31), launches = 40))
    }

    @Test
    fun firstShowNeedsFiveLaunchesAndTwoDays() {
        assertEquals(RatingState(true, -1), evaluate(Stored(isScreenDisplayed = false), launches = 5, installedDaysAgo = 3))
        assertEquals(RatingState(false, -1), evaluate(Stored(isScreenDisplayed = false), launches = 5, installedDaysAgo = 1))
        assertEquals(RatingState(false, -1), evaluate(Stored(isScreenDisplayed = false), launches = 4, installedDaysAgo = 3))
    }

    @Test
    fun asksEvery90DaysElseClimbsTheAttemptLadder() {
        // Launches count from the last show at 10. The expected attempt goes from 0 to 1 at 5 more
        // launches and 4 days, from 1 to 2 at 10 more and 6 days, and from 2 to 4 at 30 more and
        // 31 days.
        assertEquals(RatingState(true, -1), evaluate(Stored(daysAgo = 91), launches = 10))
        assertEquals(RatingState(true, 1), evaluate(Stored(daysAgo = 4), launches = 15))
        assertEquals(RatingState(false, -1), evaluate(Stored(attempt = 1, daysAgo = 4), launches = 15))
        assertEquals(RatingState(true, 2), evaluate(Stored(attempt = 1, daysAgo = 6), launches = 20))
        assertEquals(RatingState(true, 4), evaluate(Stored(attempt = 2, daysAgo = 31), launches = 40))
        assertEquals(RatingState(false, -1), evaluate(Stored(attempt = 4, daysAgo = 31), launches = 40))
    }
}
