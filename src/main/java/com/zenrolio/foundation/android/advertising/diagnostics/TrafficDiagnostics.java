/*
 * Keeps process-wide starting counters for received and transmitted bytes and reports the app's
 * uid. It also turns a total byte count into a "DiagnosticSessionDataUse" analytics event whose
 * "result" parameter is a coarse size bucket. The counters are static, so every caller in the
 * package shares them. createSessionData passes the total through buildSessionData, which gets its
 * label from formatSizeRange.
 */
package com.zenrolio.foundation.android.advertising.diagnostics;

import analytics.events.CustomEvent;
import analytics.events.Event;
import analytics.events.EventParam;
import android.os.Process;

public abstract class TrafficDiagnostics {

   /**
    * Both counters stay 0 until their setters are called, and they are never reset here.
    */
   private static long startRxBytes;
   private static long startTxBytes;

   static long getStartRxBytes() {
      return startRxBytes;
   }

   static long getStartTxBytes() {
      return startTxBytes;
   }

   static int getUid() {
      return Process.myUid();
   }

   static void setStartRxBytes(long bytes) {
      startRxBytes = bytes;
   }

   static void setStartTxBytes(long bytes) {
      startTxBytes = bytes;
   }

   static Event createSessionData(long totalSizeBytes) {
      return buildSessionData(totalSizeBytes);
   }

   private static Event buildSessionData(long totalSizeBytes) {
      return new CustomEvent("DiagnosticSessionDataUse", EventParam.ofString("result", formatSizeRange(totalSizeBytes)));
   }

   /**
    * Buckets are tested from smallest upward and each bound is exclusive, so 204800 (200 × 1024)
    * already falls in "200-500Kb". For example, 1500000 fails the test against 1048576 and passes
    * the test against 2097152, which gives "1-2Mb". Negative input lands in "0-200Kb", and
    * anything from 150994944 (144 × 1048576) up gives ">144Mb".
    */
   private static String formatSizeRange(long totalSizeBytes) {
      if (totalSizeBytes < 204800L) {
         return "0-200Kb";
      }
      else if (totalSizeBytes < 512000L) {
         return "200-500Kb";
      }
      else if (totalSizeBytes < 1048576L) {
         return "500Kb-1Mb";
      }
      else if (totalSizeBytes < 2097152L) {
         return "1-2Mb";
      }
      else if (totalSizeBytes < 3145728L) {
         return "2-3Mb";
      }
      else if (totalSizeBytes < 5242880L) {
         return "3-5Mb";
      }
      else if (totalSizeBytes < 8388608L) {
         return "5-8Mb";
      }
      else if (totalSizeBytes < 13631488L) {
         return "8-13Mb";
      }
      else if (totalSizeBytes < 22020096L) {
         return "13-21Mb";
      }
      else if (totalSizeBytes < 35651584L) {
         return "21-34Mb";
      }
      else if (totalSizeBytes < 57671680L) {
         return "34-55Mb";
      }
      else if (totalSizeBytes < 93323264L) {
         return "55-89Mb";
      }
      else if (totalSizeBytes < 150994944L) {
         return "89-144Mb";
      }
      return ">144Mb";
   }
}
