package Z1;

public abstract class LoggerFactory {
    public static Logger getLogger(String tag, LogLevel level) {
        return new Logger(tag, level);
    }
}
