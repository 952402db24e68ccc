/*
 * Checks that the tracker reports trial completion and renewals only for a saved subscription, and
 * only once each however often the check repeats. Reported events reach a lambda that keeps their
 * names in order, so the assertions compare plain lists of names.
 */
package com.zenrolio.foundation.applicationmanagement.market

import analytics.events.Event
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import preferences.Preferences
import storage.ScopedKeyValueStore

@RunWith(RobolectricTestRunner::class)
class SubscriptionTrackerTest {
    private val events = mutableListOf<String>()
    private val tracker = SubscriptionTracker(ScopedKeyValueStore(Preferences(), "subscriptionLogger")) { event: Event -> events += event.name }
    private val monthly = Product.Subscription.Monthly("premium_monthly")
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun trialCompleteAndRenewalsAreReportedOnceForSavedSubscriptions() {
        val boughtAt = System.currentTimeMillis() - 30 * day
        // A purchase made 30 days ago that was never saved yields no event.
        tracker.checkRenewal(monthly, boughtAt)
        assertEquals(emptyList<String>(), events)

        tracker.saveSubscription(monthly, "USD", 4_990_000L)
        tracker.checkRenewal(monthly, boughtAt)
        tracker.checkRenewal(monthly, boughtAt)

        // 30 days: past the 7-day trial and one whole 28-day period.
        assertEquals(listOf("TrialComplete", "SubscriptionRenew1"), events)
    }
}
