package com.zenrolio.foundation.android.advertising.diagnostics;

import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Reports the data the app used while in the foreground, each time it goes to the background.
 */
public final class TrafficMonitor {
   private TrafficMonitor() {
   }

   public static void start() {
      ProcessLifecycleOwner.get().getLifecycle().addObserver(new TrafficMonitor$1());
   }
}
