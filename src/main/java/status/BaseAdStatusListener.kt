package status

import ads.AdConfiguration
import com.zenrolio.foundation.advertising.mediation.AdStatus
import logging.LoggerFactory

/** Receives the status changes of the ad units of one configuration; logs them. */
open class BaseAdStatusListener(private val configuration: AdConfiguration) {
    open fun onStatusUpdate(message: String, status: AdStatus) {
        // Goes through log(), so "%" in the message needs no escaping.
        logger.log("${configuration.adUnitId}: $message $status")
    }

    private companion object {
        /**
         * One logger shared by all listeners.
         */
        val logger = LoggerFactory.getLogger("AdStatus")
    }
}
