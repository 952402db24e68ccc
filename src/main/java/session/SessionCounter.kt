/*
 * Stores the launch count and first launch time in preferences and serves them through both
 * settings interfaces. increment adds one launch and stamps the first launch time if none is
 * stored yet.
 */
package session

import preferences.Preferences
import settings.UserSettings
import userexperience.UserExperienceSettings

/**
 * Counts the app's launches (sessions) and keeps the time of the first one.
 */
class SessionCounter(private val store: Preferences = Preferences()) : UserSettings, UserExperienceSettings {
    val count: Int
        get() = store.getInt(KEY_COUNT, 0)

    override val launchCount: Int
        get() = count

    override val installDate: Long
        get() = store.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())

    override val isNewUser: Boolean
        get() = count <= 1

    override fun getSessionCount(): Int = count

    override fun getFirstLaunchTime(): Long = installDate

    fun increment() {
        if (!store.contains(KEY_FIRST_LAUNCH)) store.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
        store.putInt(KEY_COUNT, count + 1)
    }

    private companion object {
        const val KEY_COUNT = "session_count"
        const val KEY_FIRST_LAUNCH = "first_launch_time"
    }
}
