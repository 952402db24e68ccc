/*
 * Named analytics event carrying an ordered array of parameters, with value equality and the
 * string form that loggers print.
 */
package analytics.events;

import java.util.Arrays;

public class Event {
    private final String name;
    private final EventParam[] params;

    public Event(String name, EventParam... params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return this.name;
    }

    public EventParam[] getParams() {
        return this.params;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Event)) {
            return false;
        } else {
            Event other = (Event)o;
            // Equal only when the names match and the parameter arrays match element by element,
            // in the same order.
            return !this.name.equals(other.name) ? false : Arrays.equals(this.params, other.params);
        }
    }

    public int hashCode() {
        int result = this.name.hashCode();
        return result * 31 + Arrays.hashCode(this.params);
    }

    public String toString() {
        String suffix;
        if (this.params.length > 0) {
            StringBuilder paramsBuilder = new StringBuilder();
            paramsBuilder.append(" ");
            // Example: name "click" with one parameter id=5 prints as "Event: click [{id: 5}]";
            // with no parameters it is just "Event: click".
            paramsBuilder.append(Arrays.asList(this.params));
            suffix = paramsBuilder.toString();
        } else {
            suffix = "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("Event: ");
        builder.append(this.name);
        builder.append(suffix);
        return builder.toString();
    }
}
