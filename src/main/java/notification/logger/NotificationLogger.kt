/*
 * Turns integer notification types into logging names and logs click, erase and show events with
 * that name as a string parameter; types without a name are not logged.
 */
package notification.logger

import androidx.annotation.Keep
import logging.logEvent

/**
 * Object responsible for logging notification-related events (click, erase, show).
 * Each notification type is mapped to a logging name that is attached to the event.
 */
@Keep
object NotificationLogger {


    @JvmStatic
    fun getLoggingNotificationType(type: Int): String {
        // Unlisted numbers such as 19 map to an empty string; the range 500 until 512 covers 500
        // through 511, so 505 gives "GetDailyChallengeMonthly" and 512 gives "".
        return when (type) {
            1 -> "Day1WithRecord"
            2 -> "Day1WithoutRecord"
            3 -> "Day2DailyChallenges"
            4 -> "Day3FOMO"
            5 -> "NextGoal"
            6 -> "Relax"
            7 -> "MentalWorkout"
            8 -> "BeforeSleep"
            9 -> "Morning"
            10 -> "CanYou"
            11 -> "FreeRotates"
            12 -> "Champion"
            13 -> "BeatScore"
            14 -> "StreaksAndCombos"
            15 -> "days5SinceLastSession"
            16 -> "days10SinceLastSession"
            17 -> "days15SinceLastSession"
            18 -> "days28SinceLastSession"
            20 -> "GetDailyChallengeNotFinished"
            in 500 until 512 -> {
                "GetDailyChallengeMonthly"
            }
            100 -> "Group"

            else -> ""
        }
    }


    @JvmStatic
    fun log(event: String, type: Int, typeName: String = "type") {
        val loggingType = getLoggingNotificationType(type)
        if (loggingType.isEmpty()) {
            // no need to log unknown notification types
            return
        }

        logEvent(event) {
            addParam(stringParam(typeName, loggingType))

        }
    }


    @JvmStatic
    fun logClickNotification(type: Int) {
        log("NotificationClicked", type)
    }

    @JvmStatic
    fun logEraseNotification(type: Int) {
        log("NotificationErased", type)
    }

    @JvmStatic
    fun logShowNotification(type: Int) {
        // Type 100 still maps to "Group", so its clicks and erasures are logged; only its show
        // event is skipped.
        if (type == 100) {
            // group notifications are not logged
            return
        }
        log("NotificationReceived", type)
    }

}
