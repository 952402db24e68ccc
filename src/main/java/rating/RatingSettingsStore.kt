/*
 * Persists the rating prompt's state in application settings, optionally inside a named scope, and
 * exposes it through the RatingSettings properties that the prompt policy reads. The setters and
 * mark methods write the same keys those getters read. The store-visit timing is a two-step
 * sequence: markStoreTime records a start mark, then saveStoreTime turns it into an elapsed
 * duration and clears the mark.
 */
package rating

import storage.ScopedKeyValueStore
import com.zenrolio.foundation.android.ApplicationDelegateBase
import java.util.Date

internal class RatingSettingsStore @JvmOverloads constructor(scope: String? = null) : RatingSettings {

    /**
     * A null scope uses the application settings directly; any other scope wraps them in a
     * ScopedKeyValueStore under that name.
     */
    private val preferences = when (scope) {
        null -> ApplicationDelegateBase.getApplicationSettings()
        else -> ScopedKeyValueStore(ApplicationDelegateBase.getApplicationSettings(), scope)
    }

    private val userSettings = ApplicationDelegateBase.getInstance().getUserSettings()

    override val shownLaunchNumber
        get() = preferences.getInt(RATING_SHOWN_LAUNCH_NUMBER, 0)

    override val attempt
        get() = preferences.getInt(RATING_ATTEMPT, 0)

    override val isScreenDisplayed
        get() = preferences.getBoolean(RATING_SCREEN_DISPLAYED, false)

    /**
     * True only between markStoreTime and the following saveStoreTime, which removes the mark.
     */
    val shouldStoreTime: Boolean
        get() = preferences.contains(RATING_STORE_TIME_MARK)

    override fun saveStoreTime() {
        val currentTime = System.currentTimeMillis()
        // If no mark was set, the mark reads as 0, so the saved value becomes the current epoch
        // time in milliseconds.
        val storeTimeMark = preferences.getLong(RATING_STORE_TIME_MARK, 0L)
        val storeTime = currentTime - storeTimeMark
        preferences.putLong(RATING_STORE_TIME, storeTime)
        // Clearing the mark ends the pending measurement, so a second call without a new mark does
        // not reuse the old start.
        preferences.remove(RATING_STORE_TIME_MARK)
    }

    override val ratingValue
        get() = preferences.getInt(RATING_VALUE, 0)

    override val storeTime
        get() = preferences.getLong(RATING_STORE_TIME, 0)

    override val shownDate
        get() = Date(preferences.getLong(RATING_SHOWN_DATE, System.currentTimeMillis()))

    val showCount
        get() = preferences.getInt(RATING_SHOW_COUNT, 0)

    val userChoice
        get() = RatingChoice.fromValue(preferences.getInt(RATING_USER_CHOICE, RatingChoice.NONE.value))

    fun setRatingValue(value: Int) {
        preferences.putInt(RATING_VALUE, value)
    }

    fun setAttempt(value: Int) {
        preferences.putInt(RATING_ATTEMPT, value)
    }

    /**
     * Records the launch count and time that the policy's launch and day thresholds are measured
     * from, and counts this display.
     */
    fun markRatingShown() {
        preferences.putBoolean(RATING_SCREEN_DISPLAYED, true)
        preferences.putInt(RATING_SHOWN_LAUNCH_NUMBER, userSettings.launchCount)
        preferences.putInt(RATING_SHOW_COUNT, showCount + 1)
        preferences.putLong(RATING_SHOWN_DATE, System.currentTimeMillis())
    }

    fun setUserChoice(choice: RatingChoice) {
        preferences.putInt(RATING_USER_CHOICE, choice.value)
    }

    fun markStoreTime() {
        preferences.putLong(RATING_STORE_TIME_MARK, System.currentTimeMillis())
    }

    companion object {
        private const val RATING_SHOWN_LAUNCH_NUMBER = "RATING_SHOWN_LAUNCH_NUMBER"
        private const val RATING_ATTEMPT = "RATING_ATTEMPT"
        private const val RATING_SCREEN_DISPLAYED = "RATING_SCREEN_DISPLAYED"
        private const val RATING_STORE_TIME_MARK = "RATING_STORE_TIME_MARK"
        private const val RATING_STORE_TIME = "RATING_STORE_TIME"
        private const val RATING_VALUE = "RATING_VALUE"
        private const val RATING_SHOWN_DATE = "RATING_SHOWN_DATE"
        private const val RATING_SHOW_COUNT = "RATING_SHOW_COUNT"
        private const val RATING_USER_CHOICE = "RATING_USER_CHOICE"
    }
}
