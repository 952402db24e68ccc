package com.zenrolio.foundation.applicationmanagement.market

/**
 * Returns the duration of this subscription in milliseconds.
 * Periods are counted in whole weeks (a month is four weeks).
 */
public fun Product.Subscription.getDurationMillis(): Long = when (this) {
    is Product.Subscription.Weekly -> 604800000L
    is Product.Subscription.Monthly -> 2419200000L
    is Product.Subscription.Trimonthly -> 7257600000L
    is Product.Subscription.Semiannual -> 14515200000L
    is Product.Subscription.Annual -> 29030400000L
}
