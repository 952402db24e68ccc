/*
 * Forwards every usage-logging call, with the same arguments, to each logger in a fixed list, in
 * list order.
 */
package logging

import analytics.events.Event
import analytics.events.UsageLogger

/**
 * With an empty list every call does nothing, and if one logger throws, the loop stops, so the
 * loggers after it never get that call.
 */
class CompositeLogger(private val loggers: List<UsageLogger>) : UsageLogger {

    override fun onSessionState(key: String, state: Any) {
        for (logger in loggers) {
            logger.onSessionState(key, state)
        }
    }

    override fun onError(errorId: String, error: Throwable) {
        for (logger in loggers) {
            logger.onError(errorId, error)
        }
    }

    override fun log(event: Event) {
        for (logger in loggers) {
            logger.log(event)
        }
    }

    override fun onCustomDimension(key: String, value: String) {
        for (logger in loggers) {
            logger.onCustomDimension(key, value)
        }
    }

    override fun logException(error: Throwable) {
        for (logger in loggers) {
            logger.logException(error)
        }
    }

    override fun onUserActivity(activity: String) {
        for (logger in loggers) {
            logger.onUserActivity(activity)
        }
    }
}
