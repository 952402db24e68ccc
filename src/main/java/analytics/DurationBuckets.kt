package analytics

import analytics.events.DurationBuckets

fun bucketDurationMillis(durationMillis: Long): String = DurationBuckets.bucketDurationMillis(durationMillis)
