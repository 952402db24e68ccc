/*
 * Queues ad-provider initializers and runs them once per process, then notifies everyone waiting
 * on that run. register adds each initializer with a background flag, and the first initialize
 * call takes a snapshot of the queue. It then starts a coroutine that ends the app's other
 * processes and runs the initializers in order, each with a 10-second timeout. When they finish,
 * it logs an AdsInitialize event with the elapsed time and its bucket, runs the queued callbacks
 * and posts the first caller's listener. Later callers either queue their listener or get it
 * posted at once, depending on the initialized flag.
 */
package ads.init

import analytics.Analytics
import analytics.events.EventParam
import analytics.events.SessionEvent
import analytics.events.UsageLogger
import android.app.Activity
import android.app.ActivityManager
import android.os.Build
import android.os.Process
import androidx.core.content.getSystemService
import com.zenrolio.foundation.android.ApplicationDelegateBase
import logging.Logger
import logging.LoggerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import threading.MainThreadChecker
import java.util.HashSet
import java.util.LinkedList

internal object AdProviderRegistry {

    private val logger: Logger = LoggerFactory.getLogger("ProviderRegistry")

    /**
     * Namespaces live in a HashSet, so repeats collapse, and getNamespaces returns this same
     * mutable set rather than a copy.
     */
    private val namespaces: MutableSet<String> = HashSet()

    /**
     * Holds listeners from initialize calls made while a run is in progress; it is read and
     * swapped only under the object's lock.
     */
    private var pendingCallbacks = LinkedList<() -> Unit>()

    private val pendingActions: MutableList<() -> Unit> = ArrayList()

    /**
     * Holds initializer and background-flag pairs in registration order; it is replaced with an
     * empty list when a run starts, so later registrations are not part of that run.
     */
    private var pendingInitializers = LinkedList<Pair<ProviderInitializer, Boolean>>()

    private var initializing = false

    /**
     * Set under the object's lock once every initializer has finished or timed out.
     */
    private var initialized = false

    /**
     * Acts only on API 28 and above, and runCatching swallows any failure, including a null
     * ActivityManager hitting the non-null assertion.
     */
    private fun killOtherProcesses() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            runCatching {
                val activityManager = ApplicationDelegateBase.getInstance().getSystemService<ActivityManager>()!!
                val runningProcesses = activityManager.runningAppProcesses
                val processes = runningProcesses.map { it.pid }

                // Leaves out this process's own pid so the process running the initialization
                // survives.
                val toKill = processes.filter { it != Process.myPid() }

                for (process in toKill) {
                    Process.killProcess(process)
                }
            }
        }
    }

    @JvmStatic
    fun register(background: Boolean, initializer: ProviderInitializer) {
        // There is no duplicate check, so an initializer registered twice runs twice.
        pendingInitializers.add(initializer to background)
    }

    @JvmStatic
    fun addNamespaces(vararg namespaces: String) {
        namespaces.forEach { this.namespaces.add(it) }
    }

    @JvmStatic
    fun getNamespaces(): Set<String> = namespaces

    @Synchronized
    private fun launchInitialization(activity: Activity, onCompleteListener: Runnable) {
        val usageLogger: UsageLogger = Analytics.getInstance().getUsageLogger()

        // Takes the snapshot under the same lock as the rest of this method, so a concurrent
        // register lands in either the old list or the new one.
        val initializers = pendingInitializers.toList()
        pendingInitializers = LinkedList()

        GlobalScope.launch {
            killOtherProcesses()

            val initStartTimestamp = System.currentTimeMillis()
            for ((initializer, background) in initializers) {
                // Background initializers run on the Default pool; the others run on
                // Main.immediate, which skips re-dispatch when already on the main thread.
                val context = if (background) Dispatchers.Default else Dispatchers.Main.immediate
                withContext(context) {
                    try {
                        // The 10-second limit applies to each initializer separately, not to the
                        // whole loop.
                        withTimeout(10_000L) {
                            initializer.initialize(activity)
                        }
                    } catch (e: TimeoutCancellationException) {
                        // A timeout is reported to the usage logger and the log, and onCanceled is
                        // called; then the loop moves on to the next initializer.
                        usageLogger.logException(Exception("Timed out initializing ${initializer::class.java.name}"))
                        logger.info("Timed out initializing ${initializer::class.java.name}")
                        initializer.onCanceled()
                    }
                }
            }

            // Measured from after the process cleanup to after the last initializer; for example,
            // 1200 ms is logged as time=1200 with timeRange "1-1.5s".
            val initTime = System.currentTimeMillis() - initStartTimestamp
            val sessionEvent = SessionEvent(
                "AdsInitialize",
                EventParam.ofString("timeRange", getTimeRange(initTime)),
                EventParam.ofLong("time", initTime)
            )
            usageLogger.log(sessionEvent)

            logger.info("Initialized providers in ${initTime}ms")

            // Callbacks are snapshotted and the list replaced before running them, so a callback
            // that queues another is not run in this pass. From here on, initialize no longer
            // queues its listener.
            val currentCallbacks = synchronized(this@AdProviderRegistry) {
                // Setting the flag and swapping the list under one lock means every waiting
                // listener is either in this snapshot or sees initialized as true.
                initialized = true
                pendingCallbacks.toList().also { pendingCallbacks = LinkedList() }
            }

            for (callback in currentCallbacks) {
                callback()
            }

            // Queued callbacks post to the UI thread before this line runs, so their listeners run
            // before the first caller's.
            activity.runOnUiThread {
                MainThreadChecker.check()
                onCompleteListener.run()
            }
        }
    }

    /**
     * Buckets are lower-inclusive and upper-exclusive: 100 gives "100-200ms" and 750 gives
     * "750-1000ms".
     */
    fun getTimeRange(time: Long): String {
        return when {
            // Examples: 4999 gives "3-5s" and 5000 gives ">5s"; any negative value falls into
            // "<50ms".
            time < 50 -> "<50ms"
            time < 100 -> "50-100ms"
            time < 200 -> "100-200ms"
            time < 350 -> "200-350ms"
            time < 500 -> "350-500ms"
            time < 750 -> "500-750ms"
            time < 1000 -> "750-1000ms"
            time < 1500 -> "1-1.5s"
            time < 2000 -> "1.5-2s"
            time < 3000 -> "2-3s"
            time < 5000 -> "3-5s"
            else -> ">5s"
        }
    }

    @JvmStatic
    fun initialize(activity: Activity, onCompleteListener: Runnable) {
        // The flag is set once and never cleared, so later calls skip initialization. Their
        // listener waits for a running initialization, and is posted to the UI thread after it.
        if (initializing) {
            // don't initialize again. just call callback
            synchronized(this) {
                if (!initialized) {
                    pendingCallbacks.add { activity.runOnUiThread { onCompleteListener.run() } }
                    return
                }
            }
            activity.runOnUiThread { onCompleteListener.run() }
        } else {
            // Set before launching so that any later call takes the waiting path above.
            initializing = true

            launchInitialization(
                activity = activity,
                onCompleteListener = onCompleteListener
            )
        }
    }

    @JvmStatic
    fun runPendingActions() {
        // Runs each action in list order on the caller's thread.
        for (action in pendingActions) {
            action()
        }
    }
}
