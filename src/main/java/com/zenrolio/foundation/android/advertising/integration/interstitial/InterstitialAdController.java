/*
 * Wraps one ad unit's InterstitialAdsDispatcher, created lazily, and keeps a paused flag that
 * gates lifecycle pause and resume. The first startDispatcher call stores the activity and posts
 * initDispatcher on a Handler, so the dispatcher is built no sooner than 1500 ms after
 * creationTime. Later calls resume a paused dispatcher. Until the dispatcher exists, isAdLoaded
 * returns false and showAd reports an error. showAd brackets each show with FullscreenAdState
 * start and finish calls.
 */
package com.zenrolio.foundation.android.advertising.integration.interstitial;

import logging.Logger;

import context.AdHostContext;

import android.app.Activity;
import android.os.Handler;

import com.zenrolio.foundation.advertising.IAdExecutionContext;
import com.zenrolio.foundation.advertising.mediation.AdStatus;
import com.zenrolio.foundation.advertising.provider.content.AdInfo;
import com.zenrolio.foundation.advertising.provider.content.ContentAdUnitFactory;
import com.zenrolio.foundation.advertising.provider.content.InterstitialAdUnit;
import com.zenrolio.foundation.advertising.provider.content.InterstitialAdsDispatcher;
import com.zenrolio.foundation.advertising.provider.content.OnAdShowListener;
import com.zenrolio.foundation.android.FullscreenAdState;

import ads.AdController;
import ads.init.AdExecutionContextAdapter;
import status.BaseAdStatusListener;
import time.Clock;

final class InterstitialAdController  extends AdController {
   private final IAdExecutionContext executionContext;
   private final InterstitialAdConfig adConfig;
   private final boolean poststitial;
   /**
    * Starts as true, so pauseDispatcher and resumeDispatcher do nothing until startDispatcher
    * runs; stopDispatcher sets it back to true.
    */
   private boolean paused;
   /**
    * Read by the factory each time a unit is created, so a later startDispatcher call changes the
    * activity that new units receive.
    */
   private Activity activity;
   private InterstitialAdsDispatcher dispatcher;
   /**
    * A value of 0 means never started; it is set once, on the first startDispatcher call.
    */
   private long startTime;


   InterstitialAdController(InterstitialAdConfig adConfig, AdHostContext hostContext, boolean isPoststitial, Logger logger) {
      super(adConfig, hostContext, logger);
      this.paused = true;
      this.poststitial = isPoststitial;
      this.adConfig = adConfig;
      this.executionContext = new AdExecutionContextAdapter(hostContext);
   }

   /**
    * create builds a unit from the config with the current activity and attaches a status
    * listener. createStatic uses the config's static unit and passes no activity.
    */
   private ContentAdUnitFactory createAdUnitFactory() {
      return new ContentAdUnitFactory() {
         @Override
         public InterstitialAdUnit create() {
            InterstitialAdUnit adUnit = InterstitialAdController.this.adConfig.createAdUnit(InterstitialAdController.this.activity, InterstitialAdController.this.executionContext);
            adUnit.setAdStatusListener(new BaseAdStatusListener(InterstitialAdController.this.adConfig) {
               @Override
               public void onStatusUpdate(String message, AdStatus status) {
                  super.onStatusUpdate(message, status);
               }
            });
            return adUnit;
         }

         @Override
         public InterstitialAdUnit createStatic() {
            return (InterstitialAdUnit) InterstitialAdController.this.adConfig.createStaticAdUnit(InterstitialAdController.this.executionContext);
         }
      };
   }

   /**
    * Runs from the posted Handler task and reads paused at that moment. If stopDispatcher was
    * called in between, the dispatcher is built but not started.
    */
   private void initDispatcher() {
      this.dispatcher = new InterstitialAdsDispatcher(this.createAdUnitFactory(), this.hostContext, this.poststitial, this.logger);
      this.dispatcher.setExpireSeconds(this.adConfig.getExpireSeconds());
      this.dispatcher.setAdLoadedListener(this::onAdLoaded);
      if (!this.paused) {
         this.dispatcher.start();
      }

   }

   public boolean isAdLoaded() {
      return this.dispatcher != null && this.dispatcher.isAdLoaded();
   }

   /**
    * Unlike stopDispatcher, this leaves paused unchanged, so a later resumeDispatcher can resume
    * the dispatcher.
    */
   public void pauseDispatcher() {
      if (!this.paused) {
         if (this.dispatcher != null) {
            this.dispatcher.pause();
         }

      }
   }

   public void resumeDispatcher() {
      if (!this.paused) {
         if (this.dispatcher != null) {
            this.dispatcher.resume();
         }

      }
   }

   public void showAd(final OnAdShowListener listener) {
      if (this.dispatcher == null) {
         listener.onError("Interstitial ads not initialized yet (called too early).", AdInfo.EmptyInfo);
      } else {
         // The start call comes before the show. The finish call comes only on dismiss or error,
         // not on display.
         FullscreenAdState.getInstance().onShowStarted();
         this.dispatcher.showAd(new OnAdShowListener() {
            @Override
            public void onDismiss(AdInfo adInfo) {
               listener.onDismiss(adInfo);
               FullscreenAdState.getInstance().onShowFinished();
            }

            @Override
            public void onDisplay(AdInfo adInfo) {
               listener.onDisplay(adInfo);
            }

            @Override
            public void onError(String error, AdInfo adInfo) {
               listener.onError(error, adInfo);
               FullscreenAdState.getInstance().onShowFinished();
            }
         });
      }
   }

   public void startDispatcher(Activity activity) {
      this.activity = activity;
      if (this.startTime == 0L) {
         // For example, with creationTime 1000 and now at 1600, elapsed is 600, so the delay is
         // 900 and initDispatcher runs at 2500. If now were 3000, the delay would clamp to 0.
         long startTime = Clock.now();
         this.startTime = startTime;
         long elapsedSinceCreation = (startTime - creationTime);
         // The dispatcher is created no earlier than 1500 ms after creationTime
         long delay = Math.max(0L, 1500L - elapsedSinceCreation);
         (new Handler()).postDelayed(() -> {
            this.initDispatcher();
         }, delay);
      } else if (this.dispatcher != null && this.dispatcher.isPaused()) {
         this.dispatcher.resume();
      }

      // Cleared after posting, so the posted initDispatcher, which runs on a later loop pass, sees
      // false and starts the dispatcher.
      this.paused = false;
   }

   /**
    * Does nothing if already paused.
    */
   public void stopDispatcher() {
      if (!this.paused) {
         if (this.dispatcher != null) {
            this.dispatcher.pause();
         }

         this.paused = true;
      }
   }
}
