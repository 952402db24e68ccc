package logging;

public abstract class LoggerFactory {
    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }
}
