/*
 * Tests the rating screen. show decides from stored session data whether to start
 * EmpowerRatingScreen for a result, and rate opens the screen, taps a star view chosen by count,
 * taps submit's inner view and idles two seconds. Results are read from the started intent, the
 * activity result, the application settings the screen writes and the analytics log. The log is
 * joined into one string so that contains can match a substring anywhere in it.
 */
package com.zenrolio.foundation.android.userinteraction.rating

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.IntentCompat
import androidx.preference.PreferenceManager
import app.billing.GooglePlayIntentBuilder
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ratingcore.R
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EmpowerRatingScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val storeIntent = GooglePlayIntentBuilder.get(app)
    private val config = RatingConfig.RatingConfigBuilder(storeIntent).build()
    /**
     * Declared as a getter, so each read fetches the application settings instead of keeping one
     * object from construction.
     */
    private val stored get() = ApplicationDelegateBase.getApplicationSettings()

    private fun firebaseLog() = ShadowLog.getLogsForTag("FirebaseAnalytics").joinToString("\n") { it.msg }

    private fun rate(stars: Int): Activity {
        val activity = Robolectric.buildActivity(EmpowerRatingScreen::class.java, EmpowerRatingScreen.Contract.newIntent(app, config))
            .setup().get()
        // A star count maps to star_1 through star_5 at index stars - 1; a count outside 1..5
        // throws.
        activity.requireViewById<View>(intArrayOf(R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5)[stars - 1]).performClick()
        activity.requireViewById<ViewGroup>(R.id.submit_button).getChildAt(0).performClick()
        // Two seconds of looper time let delayed work after submit run before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return activity
    }

    @Test
    fun showOpensTheScreenOnlyWhenThePolicySaysDue() {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Before any session data is set, show returns false, starts nothing and logs
        // app_rated=false.
        assertFalse(EmpowerRatingScreen.show(caller, config, false))
        assertNull(shadowOf(caller).nextStartedActivity)
        assertTrue(firebaseLog().contains("app_rated=false"))

        // Five sessions and a first launch three days back (3 × 86,400,000 ms) make the screen
        // due; commit writes at once, so show reads the new values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("session_count", 5)
            .putLong("first_launch_time", System.currentTimeMillis() - 3 * 86_400_000L).commit()
        assertTrue(EmpowerRatingScreen.show(caller, config, false))
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(EmpowerRatingScreen::class.java.name, started.intent.component?.className)
        // The screen is started for a result with this request code, and showing it sets
        // RATING_SCREEN_DISPLAYED.
        assertEquals(3669, started.requestCode)
        assertTrue(stored.getBoolean("RATING_SCREEN_DISPLAYED", false))
        assertTrue(firebaseLog().contains("RatingEmpowerShow"))
    }

    @Test
    fun fiveStarsOpenTheStoreAndStoreTheRating() {
        // Registers an activity that resolves the store intent, so the five-star path has
        // something to start.
        shadowOf(app.packageManager).setResolveInfosForIntent(storeIntent, listOf(ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        }))
        val activity = rate(5)
        assertEquals(storeIntent.data, shadowOf(activity).nextStartedActivity.data)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        // Five stars store the rating, user choice 1 and a store time mark.
        assertEquals(5, stored.getInt("RATING_VALUE", 0))
        assertEquals(1, stored.getInt("RATING_USER_CHOICE", 0))
        assertTrue(stored.contains("RATING_STORE_TIME_MARK"))
        assertTrue(firebaseLog().contains("RatingEmpowerStoreOpen"))
    }

    @Test
    fun twoStarsOpenTheFeedbackScreen() {
        val activity = rate(2)
        val started = shadowOf(activity).nextStartedActivity
        // A two-star rating hands FeedbackActivity a config marked as coming from a rating with
        // the star count, and records user choice 2.
        assertEquals(FeedbackActivity::class.java.name, started.component?.className)
        val feedback = IntentCompat.getParcelableExtra(started, "KEY_CONFIG", FeedbackConfig::class.java)!!
        assertTrue(feedback.fromRating)
        assertEquals(2, feedback.rating)
        assertEquals(2, stored.getInt("RATING_USER_CHOICE", 0))
        assertTrue(activity.isFinishing)
        // A low rating fills its stars with the low-rating colour.
        val lowColor = PorterDuffColorFilter(activity.getColor(R.color.star_color_primary), PorterDuff.Mode.SRC_ATOP)
        // The star is a group; at least one ImageView child must carry a filter equal to SRC_ATOP
        // with star_color_primary.
        val star = activity.requireViewById<ViewGroup>(R.id.star_2)
        assertTrue((0 until star.childCount).any { (star.getChildAt(it) as? ImageView)?.colorFilter == lowColor })
    }
}
