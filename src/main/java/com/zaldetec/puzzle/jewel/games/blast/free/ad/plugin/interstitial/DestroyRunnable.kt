/*
 * Main-thread task posted by Interstitial.destroy. It calls pauseAd on the shared instance with
 * the shared configuration, if both exist.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial

internal class DestroyRunnable : Runnable {
    override fun run() {
        val config = Interstitial.interConfig

        if (config != null) {
            Interstitial.instance?.pauseAd(config)
        }
    }
}
