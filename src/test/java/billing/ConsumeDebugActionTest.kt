package billing

import android.content.pm.ApplicationInfo
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceGroup
import com.android.billingclient.api.BillingClient
import com.zaldetec.puzzle.jewel.games.blast.free.TestGameApp
import com.zenrolio.foundation.android.debug.DebugMenuActivity
import com.zenrolio.foundation.android.debug.DebugMenuFragment
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseActivity
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseConfig
import com.zenrolio.foundation.applicationmanagement.market.Product
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A debuggable build: the debug menu is on. */
class DebuggableGameApp : TestGameApp() {
    /**
     * The debuggable flag is set before super.onCreate, so GameApp's start-up already sees it.
     */
    override fun onCreate() {
        applicationInfo.flags = applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = DebuggableGameApp::class)
class ConsumeDebugActionTest {
    private fun idle() = shadowOf(getMainLooper()).idle()

    // The app comes (back) to the foreground: the billing client refreshes its store data.
    private fun foreground() {
        // LifecycleRegistry dispatches only on state changes, so dropping to CREATED first makes
        // the move to RESUMED send fresh start and resume events even when the process is already
        // resumed.
        val processLifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        processLifecycle.currentState = Lifecycle.State.CREATED
        processLifecycle.currentState = Lifecycle.State.RESUMED
        idle()
    }

    /**
     * Finds a direct child preference by title; first throws NoSuchElementException when no child
     * matches, which fails the test.
     */
    private fun PreferenceGroup.child(title: String) = (0 until preferenceCount).map(::getPreference).first { it.title == title }

    /** Clicks "Consume purchase" on the debug menu; returns the toast. */
    private fun consume(): String {
        val menu = Robolectric.buildActivity(DebugMenuActivity::class.java).setup().get()
        val fragment = menu.supportFragmentManager.findFragmentById(R.id.fragment_container) as DebugMenuFragment
        val action = (fragment.preferenceScreen.child("Google in-app Purchase") as PreferenceGroup).child("Consume purchase")
        // Checks that the action targets remove_ads before clicking it.
        assertEquals("Click to consume remove_ads", action.summary)
        action.performClick()
        idle()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun consumePurchaseConsumesTheBoughtProductThroughTheClient() {
        // The price is given both as text and in micros: 1_990_000 micros is 1.99 USD.
        BillingClient.registerProduct("remove_ads", BillingClient.ProductType.INAPP, "$1.99", 1_990_000L, "USD", null, null)
        foreground()
        assertEquals("No purchase token for the product", consume())

        // Bought on the paywall; the app is back in the foreground after the store's flow.
        val config = PurchaseConfig(
            product = Product.Purchase("remove_ads"), appName = 0, featureTitle = "Daily bonus",
            featureSummary = "More coins every day", supportSummary = "Thank you!", placement = "test",
            theme = R.style.Theme_Game, noInternetDialogTheme = 0, isDarkTheme = false,
            isVibrationEnabled = false, isSoundEnabled = false, offering = null,
        )
        val intent = PurchaseActivity.PurchaseContract().createIntent(RuntimeEnvironment.getApplication(), config)
        val paywall = Robolectric.buildActivity(PurchaseActivity::class.java, intent).setup().get()
        idle()
        BillingClient.completeNextBillingFlow()
        paywall.findViewById<TextView>(R.id.buy).performClick()
        idle()
        foreground()

        assertEquals("Successfully consumed the purchase, please restart the app", consume())
    }
}
