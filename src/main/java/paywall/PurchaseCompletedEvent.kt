package paywall

/**
 * Posted when the paywall opened at [placement] ends in a purchase.
 */
data class PurchaseCompletedEvent(val placement: String)
