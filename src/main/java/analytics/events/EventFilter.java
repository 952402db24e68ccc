/*
 * Predicate deciding whether a filtered usage logger dispatches an event.
 */
package analytics.events;

public interface EventFilter {
    boolean accept(Event event);
}
