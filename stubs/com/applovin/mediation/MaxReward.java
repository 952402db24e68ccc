// Stand-in for AppLovin's com.applovin.mediation.MaxReward: the reward of a watched rewarded ad.
package com.applovin.mediation;

public class MaxReward {
}
