package helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.SystemClock
import android.view.View

/** Passes a click on, ignoring taps that follow the last one within half a second. */
class ClickWrapper(private val listener: View.OnClickListener) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        // Zero means no click yet, so the first tap always passes; elapsedRealtime is not affected
        // by clock changes.
        if (lastClickTime != 0L && now - lastClickTime < 500) return
        lastClickTime = now
        listener.onClick(view)
    }
}

object IntentLauncher {
    /** Starts the intent; false when no app can handle it. */
    @JvmStatic
    fun launch(activity: Activity, intent: Intent): Boolean =
        try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            // Only a missing handler is caught; other exceptions propagate.
            false
        }
}

object ReferrerProvider {
    /** The utm_source of store links sent from this app: its package name. */
    @JvmStatic
    fun getReferrer(activity: Activity): String = activity.packageName
}
