package environment

import android.app.Activity
import android.app.ActivityManager
import android.provider.Settings

/**
 * The Test Lab setting must equal "true"; absent or other values allow rating.
 */
object EnvironmentChecks {
    /**
     * False under the monkey and in Firebase Test Lab, where a rating prompt must not appear.
     */
    fun canShowRating(activity: Activity): Boolean =
        !ActivityManager.isUserAMonkey() &&
            Settings.System.getString(activity.contentResolver, "firebase.test.lab") != "true"
}
