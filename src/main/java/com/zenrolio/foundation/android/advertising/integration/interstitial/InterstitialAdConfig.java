/*
 * Holds one interstitial ad unit's settings: the unit id passed to AdConfiguration, a poststitial
 * flag, a frequency cap and an expiry, both in seconds. All of them are fixed at construction.
 * Subclasses supply createAdUnit, which InterstitialAdController's unit factory calls with the
 * current activity.
 */
package com.zenrolio.foundation.android.advertising.integration.interstitial;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.zenrolio.foundation.advertising.IAdExecutionContext;
import com.zenrolio.foundation.advertising.provider.content.InterstitialAdUnit;

import ads.AdConfiguration;

public abstract class InterstitialAdConfig extends AdConfiguration {

   /**
    * Neither default is applied by the constructor; callers pass both values explicitly.
    */
   public static final int DEFAULT_EXPIRE_SECONDS = 3000;
   public static final int DEFAULT_FREQ_CAP_SECONDS = 60;
   private final boolean isPoststitial;
   /**
    * Compared by BaseInterstitialAds against whole seconds since the unit's last display.
    */
   private final int frequencyCapSeconds;
   /**
    * Passed to the dispatcher through setExpireSeconds when it is created.
    */
   private final int expireSeconds;

   public InterstitialAdConfig(@NonNull String adUnitId, boolean isPoststitial, int frequencyCapSeconds, int expireSeconds) {
      super(adUnitId);
      this.isPoststitial = isPoststitial;
      this.frequencyCapSeconds = frequencyCapSeconds;
      this.expireSeconds = expireSeconds;
   }

   public int getExpireSeconds() {
      return this.expireSeconds;
   }

   public int getFrequencyCapSeconds() {
      return this.frequencyCapSeconds;
   }

   public boolean isPoststitial() {
      return this.isPoststitial;
   }

   public abstract InterstitialAdUnit createAdUnit(Activity activity, IAdExecutionContext executionContext);
}
