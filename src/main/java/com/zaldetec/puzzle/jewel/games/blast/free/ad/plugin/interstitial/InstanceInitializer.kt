/*
 * Main-thread task posted by Interstitial.initialize. It builds the shared configuration for the
 * ad unit and an InterstitialAds that holds just that one configuration.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial

import interstitialads.InterstitialAds
import com.zenrolio.foundation.android.advertising.integration.interstitial.InterstitialAdConfig

internal class InstanceInitializer(private val adUnitId: String) : Runnable {
    override fun run() {
        Interstitial.interConfig = Interstitial.createConfiguration(adUnitId)
        Interstitial.instance =
            InterstitialAds(arrayOf<InterstitialAdConfig>(Interstitial.interConfig!!))

    }
}
