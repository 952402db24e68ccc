// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdkConfiguration: what initialization hands to its listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
