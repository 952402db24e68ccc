/*
 * Callback Unity implements; LoadListener calls onLoad when the provider reports a loaded ad.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial

import androidx.annotation.Keep

@Keep
interface InterstitialLoadingListener {
    fun onLoad()
}
