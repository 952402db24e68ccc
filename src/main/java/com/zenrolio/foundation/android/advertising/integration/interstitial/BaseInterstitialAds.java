/*
 * Manages one InterstitialAdController per config passed to the constructor, keyed by ad unit id,
 * and gates showing behind a stopped flag, a purchase check and a per-unit frequency cap. The
 * controllers follow the app's process lifecycle: onStart resumes them all and onStop pauses them
 * all, unless stopped is set. startAds restores each requested unit's persisted last-shown time,
 * then starts its controller. showAd registers an activity-pause hook that finishes activities
 * from ad provider namespaces, records the display time in memory and in Preferences, and removes
 * the hook on dismiss or error.
 */
package com.zenrolio.foundation.android.advertising.integration.interstitial;

import logging.Logger;
import logging.LoggerFactory;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.zenrolio.foundation.advertising.provider.content.AdInfo;
import com.zenrolio.foundation.advertising.provider.content.IAdLoadedListener;
import com.zenrolio.foundation.advertising.provider.content.OnAdShowListener;
import com.zenrolio.foundation.android.ApplicationDelegateBase;
import com.zenrolio.foundation.android.debug.DebugMenu;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import app.billing.PurchaseManager;
import callbacks.ActivityLifecycleCallbacksAdapter;
import device.DeviceBlacklist;
import preferences.DefaultAdHostContext;
import preferences.Preferences;
import ads.init.AdProviderRegistry;

public abstract class BaseInterstitialAds {

   private static final Logger logger = LoggerFactory.getLogger("BaseInterstitialAds");
   /**
    * Maps ad unit id to controller and is filled only in the constructor, so a config given later
    * with an unknown id makes getController throw. A duplicate id replaces the earlier controller.
    */
   private final Map controllers;
   /**
    * Maps ad unit id to the elapsedRealtime millisecond value of the last display, mirrored under
    * the Preferences key "inter-show-timestamp-<id>".
    */
   private final Map lastShownTimestamps = new HashMap();
   private final Preferences keyValueStore = new Preferences();
   private boolean stopped;
   private IAdLoadedListener adLoadedListener;
   /**
    * Registered only while a showAd call is pending, and removed on dismiss or error.
    */
   private final Application.ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacksAdapter() {
      @Override
      public void onActivityPaused(Activity activity) {
         String activityFullName = activity.getClass().getName();
         // The first namespace that prefixes the activity class name ends the loop, whether or not
         // the activity needed finishing.
         Iterator iterator = AdProviderRegistry.getNamespaces().iterator();

         // Finishes a paused activity that belongs to one of the ad providers' namespaces
         while (iterator.hasNext()) {
            String namespace = (String) iterator.next();
            if (activityFullName.startsWith(namespace)) {
               if (!activity.isFinishing()) {
                  logger.log("Manually closing activity " + activityFullName);
                  activity.finish();
               }

               return;
            }
         }

      }
   };

   static {
      // The key registered here is the one isFrequencyCapped reads from keyValueStore to skip the
      // cap.
      DebugMenu.addSwitch(DebugMenu.adsCategory, "Disable frequency cap for Interstitial", "DEBUG_MENU_DISABLE_FREQ_CAP_INTER");
   }

   protected BaseInterstitialAds(InterstitialAdConfig... adConfigs) {
      this(false, logger, adConfigs);
   }

   /**
    * Throws on an empty config list. All controllers share one DefaultAdHostContext, and each
    * controller's loaded callback goes to notifyAdLoaded, so the single listener hears from any
    * unit.
    */
   protected BaseInterstitialAds(boolean isPoststitial, Logger logger, InterstitialAdConfig... adConfigs) {
      if (adConfigs.length == 0) {
         throw new RuntimeException("No interstitial configurations were provided!");
      } else {
         this.controllers = new HashMap();
         DefaultAdHostContext hostContext = new DefaultAdHostContext();
         InterstitialAdConfig[] configs = adConfigs;
         int count = adConfigs.length;

         for (int i = 0; i < count; ++i) {
            InterstitialAdConfig config = configs[i];
            InterstitialAdController controller = new InterstitialAdController(config, hostContext, isPoststitial, logger);
            controller.setAdLoadedCallback(() -> {
               this.notifyAdLoaded();
            });
            this.controllers.put(config.getAdUnitId(), controller);
         }

         ApplicationDelegateBase.getInstance().getAppLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner source) {
               if (!stopped) {
                  resumeAll();
               }

            }

            @Override
            public void onStop(LifecycleOwner source) {
               if (!stopped) {
                  pauseAll();
               }

            }
         });
      }
   }

   private void unregisterActivityCallbacks() {
      ApplicationDelegateBase.getInstance().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
   }

   private void registerActivityCallbacks() {
      // Unregistering first keeps at most one registration of the same callbacks when showAd runs
      // again before the previous ad ends.
      this.unregisterActivityCallbacks();
      ApplicationDelegateBase.getInstance().registerActivityLifecycleCallbacks(this.activityCallbacks);
   }

   private void startController(Activity activity, InterstitialAdController controller) {
      controller.startDispatcher(activity);
   }

   private void notifyAdLoaded() {
      if (this.adLoadedListener != null) {
         this.adLoadedListener.onAdLoaded();
      }
   }

   private void pauseAll() {
      Iterator iterator = this.controllers.entrySet().iterator();

      while (iterator.hasNext()) {
         Entry<String, InterstitialAdController> entry = (Entry) iterator.next();
         entry.getValue().pauseDispatcher();
      }

   }

   /**
    * Unlike pauseAd, this throws for an ad unit id that was not configured.
    */
   private InterstitialAdController getController(InterstitialAdConfig adConfig) {
      InterstitialAdController controller = (InterstitialAdController) this.controllers.get(adConfig.getAdUnitId());
      if (controller == null) {
         throw new RuntimeException("Unknown Ad unit ID!");
      } else {
         return controller;
      }
   }

   /**
    * A stored value of 0 is treated as never shown. A value already held in memory is kept and not
    * replaced by the stored one.
    */
   private void loadLastShownTimestamp(InterstitialAdConfig adConfig) {
      long lastShown = this.keyValueStore.getLong("inter-show-timestamp-" + adConfig.getAdUnitId(), 0L);
      if (lastShown != 0L && !this.lastShownTimestamps.containsKey(adConfig.getAdUnitId())) {
         this.lastShownTimestamps.put(adConfig.getAdUnitId(), lastShown);
      }

   }

   private void resumeAll() {
      Iterator iterator = this.controllers.entrySet().iterator();

      while (iterator.hasNext()) {
         Entry<String, InterstitialAdController> entry = (Entry) iterator.next();
         entry.getValue().resumeDispatcher();
      }

   }

   /**
    * Capping only applies when the unit has a loaded ad and a recorded last display. With a cap of
    * 60, a last display at 100000 ms and now at 130500 ms, the elapsed time is 30 s after integer
    * division, so 30 s remain and the ad is capped. At 160000 ms the remaining time is 0, so it is
    * not capped.
    */
   private boolean isFrequencyCapped(InterstitialAdController controller, InterstitialAdConfig adConfig) {
      if (DebugMenu.isEnabled() && this.keyValueStore.getBoolean("DEBUG_MENU_DISABLE_FREQ_CAP_INTER", false)) {
         return false;
      } else {
         if (controller.isAdLoaded() && this.lastShownTimestamps.containsKey(adConfig.getAdUnitId())) {
            long lastAdShown = (Long) this.lastShownTimestamps.get(adConfig.getAdUnitId());
            long currentTimeMs = SystemClock.elapsedRealtime();
            // elapsedRealtime counts from boot, so a value persisted before a reboot can exceed
            // the current time; that case is treated as not capped.
            if (currentTimeMs < lastAdShown) {
               logger.log("Detected system time reset or incorrect interstitial/poststitial display ad timestamp.");
               return false;
            }

            long elapsedSecondsFromLastShown = (currentTimeMs - lastAdShown) / 1000L;
            long remainingTimeInSeconds = adConfig.getFrequencyCapSeconds() - elapsedSecondsFromLastShown;
            if (remainingTimeInSeconds > 0L) {
               if (DebugMenu.isEnabled() && DebugMenu.isTestInterstitialAds()) {
                  Toast.makeText(ApplicationDelegateBase.getInstance(), "Frequency cap, wait another " + remainingTimeInSeconds + " seconds", Toast.LENGTH_SHORT).show();
               }

               logger.logFormat("Not showing Interstitial Ad, frequency cap reached, wait another %d seconds", remainingTimeInSeconds);
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Returns false while stopped; otherwise an unknown unit throws.
    */
   public boolean isAdLoaded(InterstitialAdConfig adConfig) {
      if (this.stopped) {
         return false;
      } else {
         InterstitialAdController controller = this.getController(adConfig);
         return controller.isAdLoaded();
      }
   }

   public void setAdLoadedListener(IAdLoadedListener adLoadedListener) {
      this.adLoadedListener = adLoadedListener;
   }

   protected boolean shouldShowAds() {
      return PurchaseManager.requireInstance().getInHouseConfigurationListener().isAdsAllowed();
   }

   /**
    * Checks run in order: stopped, then the purchase permission, then the frequency cap. Each
    * failure is reported through listener.onError with AdInfo.EmptyInfo, and no ad is shown.
    */
   public void showAd(InterstitialAdConfig adConfig, OnAdShowListener listener) {
      if (this.stopped) {
         listener.onError("Interstitial ads is stopped.", AdInfo.EmptyInfo);
      }
      else if (!this.shouldShowAds()) {
         listener.onError("Already purchased", AdInfo.EmptyInfo);
      }
      else {
         InterstitialAdController controller = this.getController(adConfig);
         if (this.isFrequencyCapped(controller, adConfig)) {
            listener.onError("Failed to show due to frequency cap", AdInfo.EmptyInfo);
         }
         else {
            // Registered before the show starts, so provider activities paused during the ad are
            // caught.
            this.registerActivityCallbacks();
            controller.showAd(new OnAdShowListener() {
               @Override
               public void onDismiss(AdInfo adInfo) {
                  listener.onDismiss(adInfo);
                  unregisterActivityCallbacks();
               }

               @Override
               public void onDisplay(AdInfo adInfo) {
                  listener.onDisplay(adInfo);
                  // The cap counts from when the ad appeared, not from when it was dismissed.
                  long currentTimeMs = SystemClock.elapsedRealtime();
                  lastShownTimestamps.put(adConfig.getAdUnitId(), currentTimeMs);
                  keyValueStore.putLong("inter-show-timestamp-" + adConfig.getAdUnitId(), currentTimeMs);
               }

               @Override
               public void onError(String error, AdInfo adInfo) {
                  listener.onError(error, adInfo);
                  unregisterActivityCallbacks();
               }
            });
         }
      }
   }

   /**
    * On a blacklisted device nothing happens. If stopped, the flag is cleared and every controller
    * resumes, and adConfigs is not used in that branch. Otherwise each listed config gets its
    * timestamp restored and its controller started.
    */
   public void startAds(Activity activity, InterstitialAdConfig... adConfigs) {
      if (DeviceBlacklist.isBlacklisted()) {
         logger.log("Not starting interstitial ads because device is blacklisted");
      }
      else if (this.stopped) {
         this.stopped = false;
         this.resumeAll();
      }
      else {
         InterstitialAdConfig[] configs = adConfigs;
         int count = adConfigs.length;

         for (int i = 0; i < count; ++i) {
            InterstitialAdConfig adConfig = configs[i];
            this.loadLastShownTimestamp(adConfig);
            InterstitialAdController controller = this.getController(adConfig);
            this.startController(activity, controller);
         }

      }
   }

   /**
    * An unknown unit is ignored here. stopDispatcher marks the controller paused, so later
    * lifecycle resumes leave it alone until startAds starts it again.
    */
   public void pauseAd(InterstitialAdConfig adConfig) {
      InterstitialAdController controller = (InterstitialAdController) this.controllers.get(adConfig.getAdUnitId());
      if (controller != null) {
         controller.stopDispatcher();
      }

   }

}
