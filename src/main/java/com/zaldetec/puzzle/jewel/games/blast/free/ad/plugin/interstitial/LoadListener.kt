/*
 * Adapts the provider's ad-loaded callback to InterstitialLoadingListener. Interstitial.load
 * installs it on the shared instance before starting ads.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial

import com.zenrolio.foundation.advertising.provider.content.IAdLoadedListener

internal class LoadListener(private val loadingListener: InterstitialLoadingListener) :
    IAdLoadedListener {
    override fun onAdLoaded() {
        loadingListener.onLoad()
    }
}
