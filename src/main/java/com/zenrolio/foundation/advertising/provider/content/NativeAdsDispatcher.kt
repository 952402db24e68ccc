package com.zenrolio.foundation.advertising.provider.content

import logging.Logger

/**
 * Loading state of one native ad unit. The tree has no native ad unit of any provider, so there is
 * nothing to request; pause and resume only keep the state.
 */
class NativeAdsDispatcher(private val adUnitId: String, private val logger: Logger) {
    var isPaused = true
        private set

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
        logger.log("Native ads resumed for $adUnitId")
    }
}
