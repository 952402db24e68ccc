package logging;

import Z1.LogLevel;

/**
 * The Z1 logger under the name these callers import; writes every level from debug up.
 */
public class Logger extends Z1.Logger {
    Logger(String tag) {
        super(tag, LogLevel.Debug);
    }
}
