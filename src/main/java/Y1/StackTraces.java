package Y1;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class StackTraces {
    /**
     * The text printStackTrace would print, causes included.
     */
    public static String toStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
