package threading

import android.os.Looper

object MainThreadChecker {
    /**
     * Throws when called off the main thread.
     */
    @JvmStatic
    fun check() {
        // Compares loopers, so a background thread that has its own Looper still fails.
        kotlin.check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called on the main thread" }
    }
}
