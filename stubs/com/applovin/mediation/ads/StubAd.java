// Helper of the AppLovin MAX ad stand-ins (no SDK counterpart): loads and shows one ad on the main looper.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

final class StubAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    /** Non-null from a successful load until the ad is shown. */
    private MaxAd loadedAd;

    StubAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /** Loads succeed unless the ad unit id is blank. A banner counts as shown once loaded. */
    void loadAd() {
        handler.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(-1, "Blank ad unit id"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId, format);
            loadedAd = ad;
            if (listener != null) listener.onAdLoaded(ad);
            if (format == MaxAdFormat.BANNER && revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    boolean isReady() {
        return loadedAd != null;
    }

    /** Reports displayed then hidden (a rewarded ad its reward before hidden); without a loaded ad, display failed. */
    void showAd() {
        MaxAd ad = loadedAd;
        loadedAd = null;
        handler.post(() -> {
            MaxAdListener shownListener = listener;
            if (shownListener == null) return;
            if (ad == null) {
                shownListener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(-1, "Ad not ready"));
                return;
            }
            shownListener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (shownListener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) shownListener).onUserRewarded(ad, new MaxReward());
            }
            shownListener.onAdHidden(ad);
        });
    }

    void destroy() {
        listener = null;
        revenueListener = null;
        loadedAd = null;
    }
}
