package monitoring

import analytics.events.CustomEvent
import analytics.events.EventParam
import android.app.Activity
import logging.sendEvent

/**
 * Reports a screen view with the activity's class name.
 */
object ScreenMonitor {
    /**
     * Uses simpleName, so activities in different packages with one name report alike.
     */
    fun track(activity: Activity) =
        sendEvent(CustomEvent("Screen view", EventParam.ofString("screen_name", activity.javaClass.simpleName)))
}
