/*
 * Base usage logger that runs each event through its list of filters and passes it to the
 * subclass's dispatch only if every filter accepts it. With no filters added, every event passes.
 */
package analytics.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FilteredUsageLogger implements UsageLogger {
    /**
     * Adding this filter silences dispatch entirely, since one rejection stops the event.
     */
    public static final EventFilter REJECT_ALL = new EventFilter() {
        public boolean accept(Event event) {
            return rejectAll(event);
        }
    };
    public static final EventFilter ACCEPT_ALL = new EventFilter() {
        public boolean accept(Event event) {
            return acceptAll(event);
        }
    };
    private final List filters = new ArrayList();

    private static boolean rejectAll(Event event) {
        return false;
    }

    private static boolean acceptAll(Event event) {
        return true;
    }

    @Override
    public final void log(Event event) {
        if (this.passesFilters(event)) {
            this.dispatch(event);
        }

    }

    protected abstract void dispatch(Event event);

    public void addFilter(EventFilter filter) {
        this.filters.add(filter);
    }

    protected final boolean passesFilters(Event event) {
        boolean passes = true;
        Iterator iterator = this.filters.iterator();
        while (iterator.hasNext()) {
            // Stops at the first rejecting filter; later filters are not consulted for that event.
            if (!((EventFilter)iterator.next()).accept(event)) {
                passes = false;
                break;
            }
        }
        return passes;
    }
}
