/*
 * Custom event subtype; NOT_SESSION drops only these, while CustomEvent.NOT_CUSTOM drops them too
 * because they are custom events.
 */
package analytics.events;

public class SessionEvent extends CustomEvent {
    public static final EventFilter NOT_SESSION = new EventFilter() {
        public boolean accept(Event event) {
            return isNotSession(event);
        }
    };

    public SessionEvent(String name, EventParam... params) {
        super(name, params);
    }

    private static boolean isNotSession(Event event) {
        return !(event instanceof SessionEvent);
    }
}
