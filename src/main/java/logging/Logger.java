/*
 * Writes messages to Logcat under one tag and drops any whose priority is below the level's
 * minimum. Every public method goes through write, except log, which prints its message
 * unformatted.
 */
package logging;

import android.util.Log;

/**
 * Writes to Logcat under one tag; the format methods take String.format patterns ("%s").
 */
public class Logger {
    private final String tag;
    private final LogLevel level;

    Logger(String tag, LogLevel level) {
        this.tag = tag;
        this.level = level;
    }

    public void debug(String format, Object... args) {
        write(Log.DEBUG, format, args);
    }

    public void info(String format, Object... args) {
        write(Log.INFO, format, args);
    }

    public void warn(String format, Object... args) {
        write(Log.WARN, format, args);
    }

    public void error(String format, Object... args) {
        write(Log.ERROR, format, args);
    }

    /**
     * Writes the message as it is, at debug level.
     */
    public void log(String message) {
        // Checked against the level like write, but never formatted, so its message may contain
        // "%" freely.
        if (Log.DEBUG >= level.priority) {
            Log.println(Log.DEBUG, tag, message);
        }
    }

    public void logFormat(String format, Object... args) {
        write(Log.DEBUG, format, args);
    }

    private void write(int priority, String format, Object... args) {
        if (priority >= level.priority) {
            // With no arguments the pattern is printed as given, so a lone "%" in it does not make
            // String.format throw.
            Log.println(priority, tag, args.length == 0 ? format : String.format(format, args));
        }
    }
}
