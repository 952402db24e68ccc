/*
 * Marks events as custom by their type, and offers a filter that rejects them, including
 * subclasses such as SessionEvent, when added to a usage logger.
 */
package analytics.events;

public class CustomEvent extends Event {
    public static final EventFilter NOT_CUSTOM = new EventFilter() {
        public boolean accept(Event event) {
            return isNotCustom(event);
        }
    };

    public CustomEvent(String name, EventParam... params) {
        super(name, params);
    }

    private static boolean isNotCustom(Event event) {
        return !(event instanceof CustomEvent);
    }
}
