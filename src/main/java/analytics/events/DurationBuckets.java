/*
 * Maps a duration in milliseconds to a text label, using one of two fixed tables of ranges: fine
 * steps up to 50 seconds, or 30-second steps up to 240 seconds. Each table is an enum whose
 * constants one shared lookup scans in declaration order, returning the label of the first range
 * that holds the value.
 */
package analytics.events;

public class DurationBuckets {
    /**
     * Ranges are contiguous: each maxMillis equals the next minMillis, and the outer ends are
     * Long.MIN_VALUE and Long.MAX_VALUE, so a negative duration lands in the first bucket.
     */
    private enum ShortDurationRange implements DurationRange {
        RANGE_BELOW_500_MS(Long.MIN_VALUE, 500L, "<500ms"),
        RANGE_500_TO_1000MS(500L, 1000L, "500-1000ms"),
        RANGE_1_TO_2S(1000L, 2000L, "1-2s"),
        RANGE_2_TO_3S(2000L, 3000L, "2-3s"),
        RANGE_3_TO_4S(3000L, 4000L, "3-4s"),
        RANGE_4_TO_5S(4000L, 5000L, "4-5s"),
        RANGE_5_TO_6S(5000L, 6000L, "5-6s"),
        RANGE_6_TO_8S(6000L, 8000L, "6-8s"),
        RANGE_8_TO_10S(8000L, 10000L, "8-10s"),
        RANGE_10_TO_20S(10000L, 20000L, "10-20s"),
        RANGE_20_TO_30S(20000L, 30000L, "20-30s"),
        RANGE_30_TO_50S(30000L, 50000L, "30-50s"),
        RANGE_ABOVE_50S(50000L, Long.MAX_VALUE, ">50s");

        private final long minMillis;
        private final long maxMillis;
        private final String label;

        private ShortDurationRange(long minMillis, long maxMillis, String label) {
            this.minMillis = minMillis;
            this.maxMillis = maxMillis;
            this.label = label;
        }

        public long getMaxMillis() {
            return this.maxMillis;
        }

        public long getMinMillis() {
            return this.minMillis;
        }

        public String getLabel() {
            return this.label;
        }
    }

    private enum LongDurationRange implements DurationRange {
        RANGE_BELOW_30S(Long.MIN_VALUE, 30000L, "<30s"),
        RANGE_30_TO_60S(30000L, 60000L, "30-60s"),
        RANGE_60_TO_90S(60000L, 90000L, "60-90s"),
        RANGE_90_TO_120S(90000L, 120000L, "90-120s"),
        RANGE_120_TO_150S(120000L, 150000L, "120-150s"),
        RANGE_150_TO_180S(150000L, 180000L, "150-180s"),
        RANGE_180_TO_210S(180000L, 210000L, "180-210s"),
        RANGE_210_TO_240S(210000L, 240000L, "210-240s"),
        RANGE_ABOVE_240S(240000L, Long.MAX_VALUE, ">240s");

        private final long minMillis;
        private final long maxMillis;
        private final String label;

        private LongDurationRange(long minMillis, long maxMillis, String label) {
            this.minMillis = minMillis;
            this.maxMillis = maxMillis;
            this.label = label;
        }

        public long getMaxMillis() {
            return this.maxMillis;
        }

        public long getMinMillis() {
            return this.minMillis;
        }

        public String getLabel() {
            return this.label;
        }
    }

    private interface DurationRange {
        long getMaxMillis();

        long getMinMillis();

        String getLabel();
    }

    private static String findBucket(long millis, Class rangeClass) {
        // getEnumConstants yields constants in declaration order; since the ranges don't overlap,
        // the first match is also the only one.
        Enum[] constants = (Enum[]) rangeClass.getEnumConstants();
        for (Enum constant : constants) {
            DurationRange durationRange = (DurationRange) constant;
            // Lower bound inclusive, upper exclusive: 500 gives "500-1000ms", not "<500ms", while
            // 499 gives "<500ms".
            if (millis >= durationRange.getMinMillis() && millis < durationRange.getMaxMillis()) {
                return durationRange.getLabel();
            }
        }
        // Reached only when no range in the table holds the value.
        return "";
    }

    public static String bucketDurationMillis(long durationMillis) {
        return findBucket(durationMillis, ShortDurationRange.class);
    }

    /**
     * Example: 95000 ms falls in [90000, 120000) and yields "90-120s".
     */
    public static String bucketLongDurationMillis(long durationMillis) {
        return findBucket(durationMillis, LongDurationRange.class);
    }
}
