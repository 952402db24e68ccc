/*
 * Sink for analytics events; only log must be implemented, and every other callback defaults to
 * doing nothing.
 */
package analytics.events;

public interface UsageLogger {
    void log(Event event);

    default void onUserActivity(String activity) {}

    default void onSessionState(String variableName, Object value) {}

    default void onError(String screen, Throwable throwable) {}

    default void onCustomDimension(String dimension, String value) {}

    default void logException(Throwable throwable) {}
}
