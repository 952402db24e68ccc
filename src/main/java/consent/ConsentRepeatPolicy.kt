/*
 * Decides when a consent form may be shown again and keeps the count that every consent event
 * sends as its type. The repeat count and the session and time of the last show are kept in the
 * key-value store. recordShown updates all three, and shouldShow spaces shows apart by both
 * sessions and days.
 */
package consent

import com.zenrolio.foundation.android.ApplicationDelegateBase
import java.util.Date
import preferences.Preferences
import storage.KeyValueStore
import userexperience.UserExperienceSettings

class ConsentRepeatPolicy(
    private val settings: KeyValueStore = Preferences(),
    private val userExperienceSettings: UserExperienceSettings = ApplicationDelegateBase.getInstance().getUserExperienceSettings(),
) {

    /**
     * True when the current time is later than this date plus the given number of whole days.
     */
    private fun Date.isOlderThan(days: Int) = with(days * 1000L * 60 * 60 * 24) {
        Date(System.currentTimeMillis()).after(Date(time + this))
    }

    fun getRepeatCount(): Int = settings.getInt("consent_repeat_count", 1)

    fun recordShown() {
        settings.apply {
            putInt("consent_repeat_count", getInt("consent_repeat_count", 1) + 1)
            putInt("consent_last_show_session", userExperienceSettings.getSessionCount())
            putLong("consent_last_show_time", System.currentTimeMillis())
        }
    }

    fun shouldShow(): Boolean {
        val currentSession = userExperienceSettings.getSessionCount()
        // Before any show the stored count is 1, so repeatCount is 0. A show then needs only a
        // session above the default last session of 1, within 90 days of first launch.
        val repeatCount = settings.getInt("consent_repeat_count", 1) - 1
        val lastShownTime = Date(settings.getLong("consent_last_show_time", userExperienceSettings.getFirstLaunchTime()))
        val lastShownSession = settings.getInt("consent_last_show_session", 1)

        if (lastShownTime.isOlderThan(90)) return false

        val nextShowTime = Date(lastShownTime.time + 5L * repeatCount * 1000 * 60 * 60 * 24)

        // Example: a stored count of 3 gives repeatCount 2. With the last show in session 4, a new
        // show needs session 25 or later and more than 10 days since that show, but no more than
        // 90.
        return currentSession > lastShownSession + repeatCount * 10 &&
            Date().after(nextShowTime)
    }
}
