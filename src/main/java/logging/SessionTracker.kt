/*
 * Reports a previous run that ended while an activity was still started, by persisting a session
 * flag and version code and logging CrashDetected when both match on the next session start.
 * startSessionTracking registers the activity callbacks once. The first started activity sets the
 * flag, and the last stopped activity or endSession clears it.
 */
package logging

import android.app.Activity
import analytics.events.CustomEvent
import com.zenrolio.foundation.android.ApplicationDelegateBase
import analytics.Analytics
import lifecycle.ActivityLifecycleCallbacks
import preferences.Preferences
import java.util.ArrayList

object SessionTracker {
    @JvmStatic
    val sessionStore = Preferences()
    private var sessionStarted = false

    @JvmStatic
    fun startSessionTracking() {
        if (sessionStarted) return
        sessionStarted = true

        val versionCode = ApplicationDelegateBase.getInstance().getVersionCode()

        ApplicationDelegateBase.getInstance().registerActivityLifecycleCallbacks(object :
            ActivityLifecycleCallbacks {
            // These are the activities started and not yet stopped, and an empty list means a
            // start here begins a new session.
            private val activities = ArrayList<Activity>()
            override fun onActivityStarted(activity: Activity) {
                if (activities.isEmpty()) {
                    // A session still marked active for the same version means the previous run ended abruptly
                    if (
                        sessionStore.getBoolean("session_active", false) &&
                        versionCode == sessionStore.getString("version_code")
                    ) {
                        Analytics.getInstance().getEventLogger().log(CustomEvent("CrashDetected"))
                    }
                    sessionStore.putBoolean("session_active", true)
                    sessionStore.putString("version_code", versionCode)
                }
                activities.add(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                activities.remove(activity)
                if (activities.isEmpty()) {
                    sessionStore.putBoolean("session_active", false)
                }
            }
        })
    }

    /**
     * Clears the flag directly, so the next first-activity start does not log CrashDetected.
     */
    @JvmStatic
    fun endSession() {
        sessionStore.putBoolean("session_active", false)
    }
}
