// Stand-in for AppLovin's com.applovin.mediation.MaxAd: the ad a stand-in ad object loaded.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public double getRevenue() {
        // Always 0.0 here, while the SDK reports the ad's estimated revenue.
        return 0.0;
    }

    public String getCreativeId() {
        return "";
    }

    public String getDspName() {
        return "";
    }

    public String getDspId() {
        return "";
    }
}
