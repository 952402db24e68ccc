package logging

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import analytics.events.Event
import analytics.events.UsageLogger
import com.zenrolio.foundation.android.debug.DebugMenu
import java.util.LinkedList

/**
 * Usage logger that keeps the latest events with their timestamps and can show each one as a
 * toast.
 */
class ToastLogger(private val context: Context) : UsageLogger {
    private val handler = Handler(Looper.getMainLooper())

    override fun log(event: Event) {
        synchronized(events) {
            events += event to System.currentTimeMillis()
            // Keep only the most recent 300 events
            if (events.size > 300) {
                events.removeAt(0)
            }
        }

        if (DebugMenu.isEventsToastEnabled) {
            // Toasts must be shown on the main thread, so the toast is posted there whatever
            // thread logs the event.
            handler.post { showToast(event) }
        }
    }

    private fun showToast(event: Event) {
        Toast.makeText(context, "$event", Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * Shared by every instance; an event logged by any instance lands here. Readers copy it
         * while holding its lock.
         */
        private val events: MutableList<Pair<Event, Long>> = LinkedList()

        val eventsStored: List<Pair<Event, Long>>
            get() = events
    }
}
