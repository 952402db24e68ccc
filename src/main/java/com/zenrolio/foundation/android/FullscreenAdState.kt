/*
 * A process-wide counter of full-screen ads, raised as each show starts and lowered as it
 * finishes.
 */
package com.zenrolio.foundation.android

/** Counts the full-screen ads on screen. */
class FullscreenAdState private constructor() {
    var showingCount = 0
        private set

    fun onShowStarted() {
        showingCount++
    }

    fun onShowFinished() {
        // An unmatched finish leaves zero.
        if (showingCount > 0) showingCount--
    }

    companion object {
        private val instance = FullscreenAdState()

        @JvmStatic
        fun getInstance() = instance
    }
}
