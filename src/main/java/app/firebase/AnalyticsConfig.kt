/*
 * Holds the fixed settings FirebaseTracker applies when it starts: session timeout, event filter,
 * and Crashlytics and Analytics collection flags. Instances come only from Builder, because the
 * constructor is private.
 */
package app.firebase

import analytics.events.EventFilter
import analytics.events.FilteredUsageLogger
import analytics.Analytics
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

internal class AnalyticsConfig private constructor(
    val timeout: Duration,
    val eventFilter: EventFilter,
    val crashlyticsEnabled: Boolean,
    val analyticsEnabled: Boolean,
) {
    companion object {
        /**
         * Built when the companion is first accessed, so Analytics.getInstance() is read at that
         * moment.
         */
        val default: AnalyticsConfig = Builder().build()
    }

    class Builder {
        private var timeout = 300.seconds
        private var eventFilter: EventFilter = FilteredUsageLogger.ACCEPT_ALL
        private val debuggable = Analytics.getInstance().isDebug
        private var debugCrashlyticsEnabled = false
        private var releaseCrashlyticsEnabled = true
        private var analyticsEnabled = true

        fun build(): AnalyticsConfig = AnalyticsConfig(
            timeout = timeout,
            eventFilter = eventFilter,
            crashlyticsEnabled = if (debuggable) debugCrashlyticsEnabled else releaseCrashlyticsEnabled,
            analyticsEnabled = analyticsEnabled,
        )
    }
}
