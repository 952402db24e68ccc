package util.errors;

public abstract class Errors {
    /**
     * Declared to return Void so callers can write it in expression position, but it never
     * returns; it always throws.
     */
    public static final Void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }
}
