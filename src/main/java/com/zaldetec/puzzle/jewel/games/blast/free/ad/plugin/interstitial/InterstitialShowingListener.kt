/*
 * Callbacks that ShowListener forwards for each shown ad: dismissed, displayed, or failed with a
 * code.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial

import androidx.annotation.Keep

@Keep
interface InterstitialShowingListener {
    fun onDismiss()

    fun onDisplay()

    fun onError(errorCode: String)
}
