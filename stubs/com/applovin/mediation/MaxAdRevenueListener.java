// Stand-in for AppLovin's com.applovin.mediation.MaxAdRevenueListener: told of each shown ad (impression).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
