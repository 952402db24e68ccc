package logging;

public abstract class LoggerFactory {
    /**
     * A logger that writes every level from debug up.
     */
    public static Logger getLogger(String tag) {
        return getLogger(tag, LogLevel.Debug);
    }

    /**
     * Creates a new Logger on every call; nothing is cached.
     */
    public static Logger getLogger(String tag, LogLevel level) {
        return new Logger(tag, level);
    }
}
