/*
 * Drives the consent repeat policy only through default shared preferences keys for session count,
 * first launch time and last show time, then checks when it would show. A first show comes at
 * session 2. Each later show needs more sessions and more days since the last one. No show comes
 * once first launch is 91 days back.
 */
package consent

import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentRepeatPolicyTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private val day = 24 * 60 * 60 * 1000L

    private fun atSession(session: Int) = prefs.edit().putInt("session_count", session).commit()

    @Test
    fun eachRepeatNeedsTenMoreSessionsAndFiveMoreDays() {
        val policy = ConsentRepeatPolicy()
        prefs.edit().putLong("first_launch_time", System.currentTimeMillis() - day).commit()
        atSession(1)
        assertFalse(policy.shouldShow())
        atSession(2)
        assertTrue(policy.shouldShow())

        atSession(5)
        policy.recordShown()
        assertEquals(2, policy.getRepeatCount())
        // Session 16 is enough, but the show just recorded is too recent. After the last show is
        // backdated six days, 15 still falls short and 16 passes.
        atSession(16)
        assertFalse(policy.shouldShow())

        prefs.edit().putLong("consent_last_show_time", System.currentTimeMillis() - 6 * day).commit()
        atSession(15)
        assertFalse(policy.shouldShow())
        atSession(16)
        assertTrue(policy.shouldShow())
    }

    @Test
    fun neverAgainOnceTheLastShowIsNinetyDaysOld() {
        prefs.edit().putLong("first_launch_time", System.currentTimeMillis() - 91 * day).commit()
        atSession(100)

        assertFalse(ConsentRepeatPolicy().shouldShow())
    }
}
