/*
 * Checks the target class prefix first and falls back to scanning the current thread's stack, so
 * the stack check only matches when the start happens synchronously inside AppLovin's
 * click-handling call chain.
 */
package com.zenrolio.foundation.advertising.applovin

import diagnostics.containsFrame
import android.content.Intent
import com.zenrolio.foundation.android.ActivityStartFilter

/** Allows AppLovin's own activities and launches coming from its ad click handling. */
internal class AppLovinIntentFilter : ActivityStartFilter {
    override fun shouldAllow(intent: Intent): Boolean {
        // An implicit intent has no component, so both prefix checks fail and the decision falls
        // to the stack scan.
        val className = intent.component?.className
        if (className?.startsWith("com.applovin.mediation") == true ||
            className?.startsWith("com.applovin.adview") == true
        ) {
            return true
        }
        val stackTrace = Thread.currentThread().stackTrace
        return stackTrace.containsFrame("com.applovin.impl.sdk.AppLovinAdServiceImpl", "trackAndLaunchClick") ||
            stackTrace.containsFrame("com.applovin.impl.sdk.AppLovinAdServiceImpl", "trackAndLaunchVideoClick")
    }
}
