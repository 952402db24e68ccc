package util.errors;

public abstract class Errors {
    /**
     * Declared to return Void so callers can write it in expression position, but it never
     * returns; it always throws.
     */
    public static final Void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    /**
     * Never returns; the type parameter lets a Kotlin caller use it where any value is expected.
     */
    public static <T> T fail(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * For a config that the application delegate was expected to provide by implementing type.
     */
    public static <T> T missingProvider(Class<?> type) {
        throw new IllegalStateException("The application must implement " + type.getName());
    }
}
