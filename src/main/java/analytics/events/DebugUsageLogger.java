/*
 * Usage logger that writes every callback to a debug-level Logger; events reach dispatch only
 * after the inherited filters accept them.
 */
package analytics.events;

import kotlin.ExceptionsKt;

import logging.Logger;
import logging.LoggerFactory;
import logging.LogLevel;

public class DebugUsageLogger extends FilteredUsageLogger {
    private final Logger logger = LoggerFactory.getLogger("DefaultUsageLogger", LogLevel.Debug);

    @Override
    public void onError(String name, Throwable throwable) {
        // The Kotlin helper renders the full stack trace, causes included, as one string for the
        // log line.
        var message = ExceptionsKt.stackTraceToString(throwable);
        logger.error("%s: %s", name, message);
        // Called after the error line is logged, so the same trace also goes to standard error
        // through printStackTrace.
        logException(throwable);
    }

    @Override
    public void onSessionState(String variableName, Object value) {
        logger.debug("LogSessionState: %s=%s", variableName, value);
    }

    @Override
    public void onCustomDimension(String dimension, String value) {
        logger.debug("Custom dimension: %s=%s", dimension, value);
    }

    @Override
    public void logException(Throwable throwable) {
        throwable.printStackTrace();
    }

    @Override
    protected void dispatch(Event event) {
        logger.debug("%s: %s", "LogEvent", event);
    }

    @Override
    public void onUserActivity(String activity) {
        logger.info("Log user activity: %s", activity);
    }
}
