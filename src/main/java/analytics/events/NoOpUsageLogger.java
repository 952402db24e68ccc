/*
 * Runs the inherited filters, then discards every accepted event.
 */
package analytics.events;

public class NoOpUsageLogger extends FilteredUsageLogger {
    @Override
    protected void dispatch(Event event) {
    }
}
