/*
 * Measures the bytes this app's uid moves while the app is in the foreground. start registers a
 * process lifecycle observer: onStart saves the uid's received and sent counters as a baseline in
 * TrafficDiagnostics, and onStop subtracts that baseline and logs the sum.
 */
package com.zenrolio.foundation.android.advertising.diagnostics;

import android.net.TrafficStats;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import analytics.Analytics;

/**
 * Reports the data the app used while in the foreground, each time it goes to the background.
 */
public final class TrafficMonitor {
   private TrafficMonitor() {
   }

   public static void start() {
      ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
         @Override
         public void onStart(LifecycleOwner source) {
            TrafficDiagnostics.setStartRxBytes(TrafficStats.getUidRxBytes(TrafficDiagnostics.getUid()));
            TrafficDiagnostics.setStartTxBytes(TrafficStats.getUidTxBytes(TrafficDiagnostics.getUid()));
         }

         @Override
         public void onStop(LifecycleOwner source) {
            // E.g. a baseline of 5,000 and 12,000 now give 7,000 bytes received; the sent bytes
            // are added to this for the event.
            long rxBytes = TrafficStats.getUidRxBytes(TrafficDiagnostics.getUid()) - TrafficDiagnostics.getStartRxBytes();
            long txBytes = TrafficStats.getUidTxBytes(TrafficDiagnostics.getUid()) - TrafficDiagnostics.getStartTxBytes();
            long totalSizeBytes = rxBytes + txBytes;
            Analytics.getInstance().getEventLogger().logEvent(TrafficDiagnostics.createSessionData(totalSizeBytes));
         }
      });
   }
}
