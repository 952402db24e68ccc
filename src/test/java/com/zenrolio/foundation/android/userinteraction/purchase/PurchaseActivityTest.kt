/*
 * Tests the paywall against a BillingClient that has one registered product. setUp resets the
 * client, registers "remove_ads" with its price, and brings the process to the foreground so that
 * billing refreshes its store data before any activity opens. Each test opens PurchaseActivity
 * from its PurchaseContract intent and then checks the price and feature rows, the analytics log,
 * the result parsed back through the same contract and PurchaseManager's user status.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import android.app.Activity
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.billing.PurchaseManager
import com.android.billingclient.api.BillingClient
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.applicationmanagement.market.Product
import inapp.UserStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {
    private val config = PurchaseConfig(
        product = Product.Purchase("remove_ads"), appName = 0,
        featureTitle = "Daily bonus", featureSummary = "More coins every day", supportSummary = "Thank you!",
        placement = "test", theme = R.style.Theme_Game, noInternetDialogTheme = 0,
        isDarkTheme = false, isVibrationEnabled = false, isSoundEnabled = false, offering = null,
    )

    @Before
    fun setUp() {
        // The app's catalogue (ApplicationDelegateBase) sells "remove_ads"; the store stand-in gets its price.
        BillingClient.reset()
        // The price is given as display text and as micros with a currency: 1.99 USD is 1_990_000
        // micros.
        BillingClient.registerProduct("remove_ads", BillingClient.ProductType.INAPP, "$1.99", 1_990_000L, "USD", null, null)
        // The app comes to the foreground: the billing client refreshes its store data.
        val processLifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Because the registry is process-wide, going to CREATED first makes the move to RESUMED
        // fire ON_START and ON_RESUME even when an earlier test left the process resumed.
        processLifecycle.currentState = Lifecycle.State.CREATED
        processLifecycle.currentState = Lifecycle.State.RESUMED
        shadowOf(getMainLooper()).idle()
    }

    private fun open(): PurchaseActivity {
        // The intent is built through the same contract a caller uses, so the config travels the
        // way it would in the app.
        val intent = PurchaseActivity.PurchaseContract().createIntent(RuntimeEnvironment.getApplication(), config)
        return Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get().also { shadowOf(getMainLooper()).idle() }
    }

    /**
     * Parses the activity's result code and intent with the contract; true means the product was
     * bought.
     */
    private fun result(activity: Activity) =
        PurchaseActivity.PurchaseContract().parseResult(shadowOf(activity).resultCode, shadowOf(activity).resultIntent)

    private fun firebaseLog() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun paywallShowsThePriceAndTheFeatures() {
        val activity = open()

        assertEquals("$1.99", activity.findViewById<TextView>(R.id.price).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Three rows are expected: a built-in no-ads row first, then the config's feature title.
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("No ads", list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Daily bonus", list.getChildAt(1).findViewById<TextView>(R.id.title).text.toString())
        assertTrue(firebaseLog().contains("logEvent PurchaseOpen {placement=test}"))
        assertTrue(firebaseLog().contains("logEvent PurchaseReadyToPurchase {placement=test}"))
    }

    @Test
    fun buyOnTheDefaultStoreEndsUnpaid() {
        val activity = open()

        // No completion is queued, so the flow is expected to end as user_cancel, leaving the
        // paywall open and logging PurchaseFailed.
        activity.findViewById<TextView>(R.id.buy).performClick()
        shadowOf(getMainLooper()).idle()

        assertFalse(activity.isFinishing)
        assertTrue(firebaseLog().contains("logEvent PurchaseFailed {error=user_cancel,placement=test,product=remove_ads}"))
        // Closing without a purchase returns false and leaves the status at FREE.
        activity.findViewById<TextView>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(result(activity))
        assertEquals(UserStatus.FREE, PurchaseManager.getInstance().userStatus)
    }

    @Test
    fun aCompletedPurchaseReturnsPurchasedAndChangesThePaidStatus() {
        val activity = open()
        // Queues a successful result for the next billing flow; this must happen before the buy
        // tap.
        BillingClient.completeNextBillingFlow()

        activity.findViewById<TextView>(R.id.buy).performClick()
        shadowOf(getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertTrue(result(activity))
        // The purchase moves PurchaseManager to NO_ADS and sets the user_status analytics property
        // to match.
        assertEquals(UserStatus.NO_ADS, PurchaseManager.getInstance().userStatus)
        assertTrue(firebaseLog().contains("setUserProperty user_status=no_ads"))
        assertTrue(firebaseLog().contains("logEvent PurchaseComplete {placement=test,product=remove_ads}"))
    }
}
