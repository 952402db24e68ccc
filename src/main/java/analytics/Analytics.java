/*
 * A single shared instance that every caller reaches through several getters that each return it,
 * so code written against any of those names lands on one object. Events and exceptions go to the
 * application delegate's static usage logger, while id-tagged errors, messages and user properties
 * go to the delegate instance's tracker. The debug checks read the debuggable flag from the
 * running application's info on each call.
 */
package analytics;

import android.content.pm.ApplicationInfo;

import analytics.events.Event;
import analytics.events.UsageLogger;

import com.zenrolio.foundation.android.ApplicationDelegateBase;

/**
 * The app's analytics under every name its callers use: events go to the delegate's usage logger
 * chain, user properties, messages and errors to its tracker.
 */
public final class Analytics implements UsageLogger {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final Analytics instance = new Analytics();

    private Analytics() {}

    public static Analytics getInstance() {
        return instance;
    }

    public Analytics getUsageLogger() {
        return this;
    }

    public Analytics getEventLogger() {
        return this;
    }

    public Analytics getLogger() {
        return this;
    }

    public Analytics getTracker() {
        return this;
    }

    public Analytics getEvents() {
        return this;
    }

    /**
     * True in a debuggable build.
     */
    public boolean isDebug() {
        return (ApplicationDelegateBase.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isDebugMode() {
        return isDebug();
    }

    public boolean isDebugEnabled() {
        return isDebug();
    }

    @Override
    public void log(Event event) {
        ApplicationDelegateBase.getUsageLogger().log(event);
    }

    public void logEvent(Event event) {
        log(event);
    }

    public void send(Event event) {
        log(event);
    }

    @Override
    public void logException(Throwable throwable) {
        ApplicationDelegateBase.getUsageLogger().logException(throwable);
    }

    public void error(Throwable throwable) {
        logException(throwable);
    }

    public void error(String errorId, Throwable throwable) {
        // Unlike the one-argument overload, this goes to the tracker with its id rather than to
        // the usage logger.
        ApplicationDelegateBase.getInstance().getTracker().logErrorWithId(errorId, throwable);
    }

    public void log(String message) {
        ApplicationDelegateBase.getInstance().getTracker().logMessage(message);
    }

    public void setUserProperty(String key, String value) {
        ApplicationDelegateBase.getInstance().getTracker().log(key, value);
    }
}
