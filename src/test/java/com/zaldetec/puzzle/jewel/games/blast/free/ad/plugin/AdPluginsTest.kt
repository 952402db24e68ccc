/*
 * Exercises the ad plug-ins the Unity game calls, against a freshly launched UnityPlayerActivity,
 * driving the main looper by hand. Callbacks append to calls, whose order each test checks, and
 * outcomes are also checked through Firebase analytics lines in Robolectric's log. The start-up
 * test runs the manifest's androidx.startup provider before AdInitializer. The banner,
 * interstitial and rewarded tests go through the plug-in classes, while the blank-unit tests call
 * the AppLovin units or InterstitialAds directly to reach their failure paths.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin

import ads.init.AdProviderRegistry
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.startup.InitializationProvider
import com.unity3d.player.UnityPlayerActivity
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.banner.Banner
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.banner.PurchaseUnityBannerClickObserver
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial.Interstitial
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial.InterstitialLoadingListener
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.interstitial.InterstitialShowingListener
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.rewarded.RewardLoadingListener
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.rewarded.RewardShowingListener
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.rewarded.Rewarded
import com.zenrolio.foundation.advertising.applovin.AppLovinProviderInitializer
import com.zenrolio.foundation.advertising.applovin.interstitial.AppLovinInterstitialAdConfiguration
import com.zenrolio.foundation.advertising.applovin.rewarded.AppLovinRewardedAdUnit
import com.zenrolio.foundation.advertising.inhouse.view.InHouseUpgradeView
import com.zenrolio.foundation.advertising.provider.content.AdError
import com.zenrolio.foundation.advertising.provider.content.AdInfo
import com.zenrolio.foundation.advertising.provider.content.AdUnitListener
import com.zenrolio.foundation.advertising.provider.content.ContentAdUnit
import com.zenrolio.foundation.advertising.provider.content.OnAdShowListener
import com.zenrolio.foundation.android.advertising.banner.BannerAdContainer
import interstitialads.InterstitialAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdPluginsTest {
    /**
     * Shared by every listener in a test; JUnit makes a new instance for each test, so each test
     * starts with an empty list.
     */
    private val calls = ArrayList<String>()
    private lateinit var activity: UnityPlayerActivity

    @Before
    fun launchUnity() {
        // Banner layers are looked up in this activity's content view, and the blank-unit tests
        // hand this activity to the ad units.
        activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
    }

    /**
     * idleFor advances the looper clock by the given seconds and runs whatever falls due; 0 runs
     * only what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun analyticsLog() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun startUpRunsTheRegisteredProvidersThenCallsBack() {
        // As the manifest's provider does when the app starts on a device.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        AdInitializer.initialize(object : AdInitializerListener {
            override fun onInitialized() { calls += "initialized" }
        })
        // A second call while the providers are still starting is answered once they have started.
        AdInitializer.initialize(object : AdInitializerListener {
            // Records whether AdsInitialize had been logged by the time this waiting caller is
            // answered.
            override fun onInitialized() { calls += "waited: ${analyticsLog().any { it.startsWith("logEvent AdsInitialize") }}" }
        })
        // Polls for up to 200 rounds of idle plus a 10 ms real sleep, about two seconds in all, so
        // start-up work off the main thread can finish. It stops idling once both callbacks have
        // come.
        repeat(200) { if (calls.size < 2) { idle(); Thread.sleep(10) } }

        // The waiting caller is answered before the first one, and only after AdsInitialize was
        // logged.
        assertEquals(listOf("waited: true", "initialized"), calls)
        // The registry holds the namespaces of the three providers that the start-up registered.
        assertTrue(AdProviderRegistry.getNamespaces().containsAll(listOf("com.applovin.sdk", "com.vungle.ads", "com.google.android.gms.ads")))
        assertTrue(analyticsLog().any { it.startsWith("logEvent AppLovinAdsInitialize") })
        assertTrue(analyticsLog().any { it.startsWith("logEvent AdsInitialize") })

        // A second start only calls back.
        AdInitializer.initialize(object : AdInitializerListener {
            override fun onInitialized() { calls += "again" }
        })
        idle()
        assertEquals(listOf("waited: true", "initialized", "again"), calls)
    }

    @Test
    fun aManifestWithoutMetaDataGivesNoBundle() {
        val app = activity.application
        // With the app's metaData cleared, getManifestMetadata returns null.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData = null
        assertNull(AppLovinProviderInitializer().getManifestMetadata(app))
    }

    @Test
    fun bannerShowsTheInHouseViewUntilItsAdLoadsAndReportsTheRemoveAdsClick() {
        val banner = Banner()
        banner.show("banner-unit", 0, object : PurchaseUnityBannerClickObserver {
            override fun onBannerClicked() { calls += "clicked" }
        })
        idle()
        val container = findContainer()
        val inHouse = container.getChildAt(0)
        // The first child of the container is the in-house placeholder until an ad replaces it;
        // its button sends the click to the observer.
        assertTrue(inHouse is InHouseUpgradeView)
        (inHouse as InHouseUpgradeView).button.performClick()
        assertEquals(listOf("clicked"), calls)

        // The AppLovin banner loads at once and replaces the placeholder once that has been up for 4 seconds.
        Thread.sleep(4000)
        idle(5)
        assertTrue(container.children().none { it is InHouseUpgradeView })
        assertTrue(container.children().any { it.javaClass.simpleName == "MaxAdView" && it.visibility == View.VISIBLE })
        assertTrue(analyticsLog().any { it.startsWith("logEvent BannerAdsLoad") })

        // The layer is taken before hide, which empties it.
        val layer = container.parent as ViewGroup
        banner.hide()
        idle()
        assertEquals(0, layer.childCount)
    }

    @Test
    fun bannerWithABlankAdUnitKeepsThePlaceholderAndReportsTheFailure() {
        Banner().show("", 0, object : PurchaseUnityBannerClickObserver {
            override fun onBannerClicked() = Unit
        })
        // Five looper seconds give the failed load time to report while the placeholder stays
        // first.
        idle(5)
        assertTrue(findContainer().getChildAt(0) is InHouseUpgradeView)
        assertTrue(analyticsLog().any { it.startsWith("logEvent BannerAdsFail") })
    }

    @Test
    fun interstitialLoadsShowsAndKeepsItsFrequencyCap() {
        Interstitial.initialize("inter-unit")
        val interstitial = Interstitial()
        interstitial.load("inter-unit", object : InterstitialLoadingListener {
            override fun onLoad() { calls += "load" }
        })
        // Two looper seconds let the load finish before isLoaded is checked.
        idle(2)
        assertEquals(listOf("load"), calls)
        assertTrue(interstitial.isLoaded())

        val showing = object : InterstitialShowingListener {
            override fun onDisplay() { calls += "display" }
            override fun onDismiss() { calls += "dismiss" }
            override fun onError(errorCode: String) { calls += "error: $errorCode" }
        }
        interstitial.show(showing, "level_end")
        idle()
        // The next ad is loaded after the dismiss; showing it within 60 s is refused.
        assertEquals(listOf("load", "display", "dismiss", "load"), calls)
        interstitial.show(showing, "level_end")
        idle()
        // The second show comes right after the first, inside the 60 s cap, so the last callback
        // is the cap error.
        assertEquals("error: Failed to show due to frequency cap", calls.last())
        // The Firebase lines carry the placement as context, the format INTER and the status
        // Received.
        assertTrue(analyticsLog().any { it.startsWith("logEvent InterstitialDisplayed") && "context=level_end" in it })
        assertTrue(analyticsLog().any { it.startsWith("logEvent ad_impression") && "ad_format=INTER" in it })
        assertTrue(analyticsLog().any { it.startsWith("logEvent InterstitialStatus") && "status=Received" in it })

        // Advancing 61 looper seconds passes the cap, so the third show again displays, dismisses
        // and loads the next ad.
        idle(61)
        interstitial.show(showing, "level_end")
        idle()
        assertEquals(listOf("display", "dismiss", "load"), calls.takeLast(3))
    }

    @Test
    fun interstitialWithABlankAdUnitReportsAnError() {
        // Built directly on InterstitialAds with a blank unit, bypassing the Interstitial plug-in.
        val config = AppLovinInterstitialAdConfiguration("", false)
        val ads = InterstitialAds(arrayOf(config))
        ads.startAds(activity, config)
        idle(2)
        // With no ad loaded, showAd calls onError itself: the assertion follows with no idle in
        // between.
        ads.showAd(config, object : OnAdShowListener {
            override fun onDismiss(displayedAdInfo: AdInfo?) { calls += "dismiss" }
            override fun onDisplay(displayedAdInfo: AdInfo?) { calls += "display" }
            override fun onError(errorCode: String?, displayedAdInfo: AdInfo?) { calls += "error: $errorCode" }
        })
        assertEquals(listOf("error: No ad loaded"), calls)
    }

    @Test
    fun rewardedLoadsAndRewardsTheShownAd() {
        Rewarded.initialize("rewarded-unit")
        val rewarded = Rewarded()
        rewarded.load(object : RewardLoadingListener {
            override fun onError(errorMessage: String) { calls += "error" }
            override fun onLoad() { calls += "load" }
        })
        idle()
        assertTrue(rewarded.isLoaded())
        rewarded.show(object : RewardShowingListener {
            override fun onDisplay() { calls += "display" }
            override fun onDismiss() { calls += "dismiss" }
            override fun onRewardedEarned() { calls += "reward" }
        })
        idle()
        // The reward is reported between display and dismiss, and the load time is logged.
        assertEquals(listOf("load", "display", "reward", "dismiss"), calls)
        assertTrue(analyticsLog().any { it.startsWith("logEvent RewardedAdsLoadTime") })
    }

    @Test
    fun rewardedWithABlankAdUnitReportsNoFill() {
        // A blank unit loaded directly reports its failure through onError with the message "No
        // fill" and never calls onLoad.
        val unit = AppLovinRewardedAdUnit(activity, "")
        unit.setAdUnitListener(object : AdUnitListener<ContentAdUnit> {
            override fun onLoad(adUnit: ContentAdUnit) { calls += "load" }
            override fun onError(adUnit: ContentAdUnit, error: AdError?) { calls += "error: ${error?.message}" }
            override fun onDisplay(adUnit: ContentAdUnit) = Unit
            override fun onDismiss(adUnit: ContentAdUnit) = Unit
            override fun onUserEarnedReward(adUnit: ContentAdUnit) = Unit
        })
        unit.loadAd()
        idle()
        assertEquals(listOf("error: No fill"), calls)
    }

    /**
     * Lists the direct children in index order.
     */
    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    /**
     * Banner containers sit one level below the content view's ViewGroup children. The last one
     * found is taken, which is the most recently added in index order.
     */
    private fun findContainer(): BannerAdContainer {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return content.children().filterIsInstance<ViewGroup>()
            .flatMap { it.children() }.filterIsInstance<BannerAdContainer>().last()
    }
}
