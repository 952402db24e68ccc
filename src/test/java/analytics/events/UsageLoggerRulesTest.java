/*
 * Tests FilteredUsageLogger's filter chain through a subclass that records dispatched events
 * instead of sending them, along with the duration bucket labels and Event equality and text form.
 * logAll logs one plain, one custom and one session event through the given filters and returns
 * those that got through.
 */
package analytics.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UsageLoggerRulesTest {
    /**
     * Overrides dispatch so the events that pass every filter are kept in order for assertions.
     */
    private static class RecordingLogger extends FilteredUsageLogger {
        final List<Event> dispatched = new ArrayList<>();

        @Override
        protected void dispatch(Event event) {
            dispatched.add(event);
        }
    }

    private final Event plain = new Event("Plain");
    private final Event custom = new CustomEvent("Custom");
    private final Event session = new SessionEvent("Session");

    /**
     * A fresh logger per call keeps filters and recorded events from leaking between assertions.
     */
    private List<Event> logAll(EventFilter... filters) {
        RecordingLogger logger = new RecordingLogger();
        for (EventFilter filter : filters) {
            logger.addFilter(filter);
        }
        logger.log(plain);
        logger.log(custom);
        logger.log(session);
        return logger.dispatched;
    }

    @Test
    public void filtersDecideWhatIsDispatched() {
        assertEquals(List.of(plain, custom, session), logAll());
        assertEquals(List.of(plain, custom, session), logAll(FilteredUsageLogger.ACCEPT_ALL));
        // One rejecting filter is enough to drop an event, even after an accepting one.
        assertEquals(List.of(), logAll(FilteredUsageLogger.ACCEPT_ALL, FilteredUsageLogger.REJECT_ALL));
        // SessionEvent is a CustomEvent: NOT_CUSTOM drops both, NOT_SESSION only session events.
        assertEquals(List.of(plain), logAll(CustomEvent.NOT_CUSTOM));
        assertEquals(List.of(plain, custom), logAll(SessionEvent.NOT_SESSION));
    }

    @Test
    public void firstRejectingFilterStopsTheOthers() {
        List<Event> seenBySecond = new ArrayList<>();
        // The second filter records each event it sees; it returns the result of add, which is
        // true, so it accepts them all.
        List<Event> dispatched = logAll(CustomEvent.NOT_CUSTOM, event -> seenBySecond.add(event));
        assertEquals(List.of(plain), dispatched);
        // Custom and session events never reach it, which shows the chain stops at the first
        // rejection.
        assertEquals(List.of(plain), seenBySecond);
    }

    @Test
    public void durationBucketsAreHalfOpenRanges() {
        // A negative duration falls in the lowest bucket, and each bound belongs to the bucket
        // above it: 499 is under 500, and 500 starts the next bucket.
        assertEquals("<500ms", DurationBuckets.bucketDurationMillis(-1));
        assertEquals("<500ms", DurationBuckets.bucketDurationMillis(499));
        assertEquals("500-1000ms", DurationBuckets.bucketDurationMillis(500));
        assertEquals("1-2s", DurationBuckets.bucketDurationMillis(1000));
        assertEquals("6-8s", DurationBuckets.bucketDurationMillis(7999));
        assertEquals("30-50s", DurationBuckets.bucketDurationMillis(49999));
        assertEquals(">50s", DurationBuckets.bucketDurationMillis(50000));
        // A duration past every bucket gives an empty label in both schemes.
        assertEquals("", DurationBuckets.bucketDurationMillis(Long.MAX_VALUE));

        assertEquals("<30s", DurationBuckets.bucketLongDurationMillis(29999));
        assertEquals("30-60s", DurationBuckets.bucketLongDurationMillis(30000));
        assertEquals("210-240s", DurationBuckets.bucketLongDurationMillis(239999));
        assertEquals(">240s", DurationBuckets.bucketLongDurationMillis(240000));
        assertEquals("", DurationBuckets.bucketLongDurationMillis(Long.MAX_VALUE));
    }

    @Test
    public void eventsAreEqualByNameAndParamsInOrder() {
        Event event = new Event("Load", EventParam.ofString("unit", "banner"), EventParam.ofLong("ms", 5L));
        Event same = new Event("Load", EventParam.ofString("unit", "banner"), EventParam.ofLong("ms", 5L));
        assertEquals(event, same);
        assertEquals(event.hashCode(), same.hashCode());
        // Subclasses compare as events too.
        assertEquals(new Event("Load"), new CustomEvent("Load"));

        assertNotEquals(event, new Event("Show", event.getParams()));
        // The same params in a different order make a different event.
        assertNotEquals(event, new Event("Load", EventParam.ofLong("ms", 5L), EventParam.ofString("unit", "banner")));
        // An int param is not a long param with the same number.
        assertNotEquals(EventParam.ofLong("n", 1L), EventParam.ofInt("n", 1));
        assertNotEquals(EventParam.ofString("a", "x"), EventParam.ofString("b", "x"));

        // toString lists each param as {name: value} in brackets, and drops the brackets when
        // there are no params.
        assertEquals("Event: Load [{unit: banner}, {ms: 5}]", event.toString());
        assertEquals("Event: Load", new Event("Load").toString());
    }
}
