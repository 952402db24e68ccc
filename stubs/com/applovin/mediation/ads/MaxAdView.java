// Stand-in for AppLovin's com.applovin.mediation.ads.MaxAdView: a plain banner View whose loads succeed.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private final StubAd ad;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        ad = new StubAd(adUnitId, MaxAdFormat.BANNER);
    }

    /**
     * Ignores its arguments; the SDK applies the parameter to this banner.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void setListener(MaxAdViewAdListener listener) {
        ad.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        ad.revenueListener = listener;
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void destroy() {
        ad.destroy();
    }
}
