package threading

import android.os.Looper

/**
 * The main looper under the names its callers use.
 */
object AppExecutor {
    @JvmStatic
    val main: Looper
        get() = Looper.getMainLooper()

    @JvmStatic
    val MainThread: Looper
        get() = main

    @JvmStatic
    val looper: Looper
        get() = main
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
