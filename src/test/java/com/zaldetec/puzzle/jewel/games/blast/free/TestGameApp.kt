package com.zaldetec.puzzle.jewel.games.blast.free

import app.billing.PurchaseManager
import com.android.billingclient.api.BillingClient
import logging.SessionTracker

/**
 * Robolectric's application in place of GameApp ("Test" + the manifest's class name): it makes one
 * for every test in one JVM, so the process-wide state a second start would meet is reset first,
 * as in a new process.
 */
open class TestGameApp : GameApp() {
    override fun onCreate() {
        // Each test is a new device too: the store stand-in forgets what an earlier test bought.
        BillingClient.reset()
        // Cleared by reflection because these static fields outlive each test's application in the
        // shared JVM.
        reset(PurchaseManager::class.java, "instance", null)
        reset(SessionTracker::class.java, "sessionStarted", false)
        super.onCreate()
    }

    /**
     * Static fields only: null is passed as the receiver.
     */
    private fun reset(owner: Class<*>, field: String, value: Any?) =
        owner.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
}
