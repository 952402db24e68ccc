package interstitialads

import com.zenrolio.foundation.android.advertising.integration.interstitial.BaseInterstitialAds
import com.zenrolio.foundation.android.advertising.integration.interstitial.InterstitialAdConfig

/** The interstitials of the given configurations, as [BaseInterstitialAds] runs them. */
class InterstitialAds(configs: Array<InterstitialAdConfig>) : BaseInterstitialAds(*configs)
