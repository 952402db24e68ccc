package threading

import android.os.Looper

/**
 * The main looper.
 */
object AppExecutor {
    @JvmStatic
    val main: Looper
        get() = Looper.getMainLooper()
}

object MainThreadChecker {
    /**
     * Throws when called off the main thread.
     */
    @JvmStatic
    fun check() {
        kotlin.check(Looper.myLooper() == AppExecutor.main) { "Must be called on the main thread" }
    }
}
