/*
 * Checks that sending the process lifecycle to the background makes the monitor log a
 * DiagnosticSessionDataUse analytics event that has a result parameter.
 */
package com.zenrolio.foundation.android.advertising.diagnostics

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TrafficMonitorTest {
    /** The app's start registered the monitor; going to the background reports the data used. */
    @Test
    fun dataUseIsReportedWhenTheAppGoesToTheBackground() {
        // The process lifecycle is a LifecycleRegistry, so its state can be set directly. Going to
        // STARTED and then back to CREATED fires ON_START and then ON_STOP, which is the move to
        // the background that the report follows.
        val processLifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        processLifecycle.currentState = Lifecycle.State.STARTED
        processLifecycle.currentState = Lifecycle.State.CREATED
        // Idling runs the report if it was posted to the main looper instead of logged at once.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("logEvent DiagnosticSessionDataUse {result=") })
    }
}
