package logging;

import android.util.Log;

/**
 * The lowest priority a Logger writes.
 */
public enum LogLevel {
    /**
     * The only level, so every priority from debug up is written.
     */
    Debug(Log.DEBUG);

    final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
