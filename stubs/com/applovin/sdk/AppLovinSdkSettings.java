// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdkSettings: keeps the mute setting; the others are only taken.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVerboseLogging(boolean verboseLogging) {
    }

    public void setExtraParameter(String key, String value) {
    }
}
