/*
 * Key and boxed value attached to an event, built only through typed factory methods, with value
 * equality and a "{key: value}" string form.
 */
package analytics.events;

import java.util.Objects;

public class EventParam {
    private final String key;
    private final Object value;

    /**
     * Private, so values enter only through the of* factories, which limit them to Boolean,
     * Double, Integer, Long or String.
     */
    private EventParam(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public static EventParam ofBoolean(String name, Boolean paramValue) {
        return new EventParam(name, paramValue);
    }

    public static EventParam ofDouble(String name, Double paramValue) {
        return new EventParam(name, paramValue);
    }

    public static EventParam ofInt(String name, int paramValue) {
        // The int is autoboxed to Integer, so ofInt("n", 1) is not equal to ofLong("n", 1L),
        // because Integer.equals rejects a Long.
        return new EventParam(name, paramValue);
    }

    public static EventParam ofLong(String name, Long paramValue) {
        return new EventParam(name, paramValue);
    }

    public static EventParam ofString(String name, String paramValue) {
        return new EventParam(name, paramValue);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof EventParam) {
            EventParam eventParam = (EventParam) o;
            // Keys compare first; the values then use their own equals, so the boxed type matters
            // as well as the number.
            return !this.key.equals(eventParam.key) ? false : this.value.equals(eventParam.value);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return Objects.hash(this.key, this.value);
    }

    public String toString() {
        return "{" + this.key + ": " + this.value + "}";
    }

    public String getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }
}
