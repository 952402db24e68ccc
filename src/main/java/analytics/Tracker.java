package analytics;

import analytics.events.UsageLogger;

/**
 * A usage logger that also keeps user properties, crash keys, messages and errors with an id.
 */
public interface Tracker extends UsageLogger {
    /**
     * The value is any Object, while user properties set by log take only strings.
     */
    void setCustomKey(String key, Object value);

    /**
     * Sets the user property key to value.
     */
    void log(String key, String value);

    void logErrorWithId(String errorId, Throwable throwable);

    void logMessage(String message);
}
