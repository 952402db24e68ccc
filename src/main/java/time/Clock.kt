package time

import android.os.SystemClock

/** Monotonic milliseconds since boot; not wall time. */
object Clock {
    /**
     * Includes deep sleep and ignores wall-clock changes; subtract two readings for intervals.
     */
    @JvmStatic
    fun now(): Long = SystemClock.elapsedRealtime()
}
