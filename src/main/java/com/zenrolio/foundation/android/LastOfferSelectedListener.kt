package com.zenrolio.foundation.android

import analytics.Analytics

/**
 * Told when the user picked an offer and the store's purchase flow starts.
 */
class LastOfferSelectedListener private constructor() {
    /**
     * Only logs an Analytics event; it does not start the purchase flow itself.
     */
    fun notifyPurchaseFlowStarted() {
        Analytics.getInstance().log("Purchase flow started")
    }

    companion object {
        private val instance = LastOfferSelectedListener()

        @JvmStatic
        fun getInstance() = instance
    }
}
