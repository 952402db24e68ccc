package com.zenrolio.foundation.android

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import analytics.Analytics
import analytics.Tracker
import analytics.events.UsageLogger
import app.billing.InAppProducts
import app.billing.InAppPurchaseConfig
import app.billing.PurchaseCallbacks
import app.billing.PurchaseManager
import app.firebase.FirebaseTracker
import appinfo.AppInfo
import billing.InAppPurchaseManager
import com.zenrolio.foundation.applicationmanagement.market.Product
import inapp.PurchaseStorageImpl
import inapp.UserStatus
import logging.CompositeLogger
import logging.SessionTracker
import logging.ToastLogger
import preferences.Preferences
import session.SessionCounter
import settings.UserSettings
import storage.KeyValueStore
import userexperience.UserExperienceSettings

/**
 * The application: joins analytics, session tracking and billing at start, and hands them to the
 * rest of the code.
 */
open class ApplicationDelegateBase : Application() {
    /**
     * Firebase: user properties, crash keys, messages and errors.
     */
    val tracker: Tracker by lazy { FirebaseTracker(this) }

    private val loggerChain: UsageLogger by lazy { CompositeLogger(listOf(tracker, ToastLogger(this))) }

    /**
     * Counts the launches; also the user settings the rating and consent rules read.
     */
    val sessionCounter = SessionCounter()

    /**
     * Set before the content providers start, which may already use it.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        // Counted once per process start.
        sessionCounter.increment()
        // Read only to force the lazy chain, and with it the Firebase tracker, to be built at
        // start instead of on the first event.
        loggerChain
        SessionTracker.startSessionTracking()
        startPurchases()
    }

    /**
     * Billing with the app's products; "remove_ads" is the app's store id of its one purchase.
     */
    private fun startPurchases() {
        val storage = PurchaseStorageImpl()
        // No subscription products; the only product is the one purchase.
        val products = InAppProducts(removeAds = Product.Purchase("remove_ads"), premium = emptyList())
        PurchaseManager.initialize(
            InAppPurchaseConfig(InAppPurchaseManager(products, storage), storage, object : PurchaseCallbacks {
                // Ads are shown to users who have bought nothing.
                override fun isEnabled() = PurchaseManager.getInstance().userStatus == UserStatus.FREE
            }),
        )
    }

    /**
     * Both settings getters return the session counter, so the two settings share one store.
     */
    fun getUserSettings(): UserSettings = sessionCounter

    fun getUserExperienceSettings(): UserExperienceSettings = sessionCounter

    fun getVersionCode(): String = AppInfo.getVersionCode(this).toString()

    /**
     * The lifecycle of the whole app's process.
     */
    fun getAppLifecycle(): Lifecycle = ProcessLifecycleOwner.get().lifecycle

    companion object {
        /**
         * getInstance and getUsageLogger throw until attachBaseContext has set this.
         */
        private lateinit var instance: ApplicationDelegateBase

        @JvmStatic
        fun getInstance(): ApplicationDelegateBase = instance

        @JvmStatic
        fun getUsageLogger(): UsageLogger = instance.loggerChain

        @JvmStatic
        fun getUserPropertyLogger(): Analytics = Analytics.getInstance()

        /**
         * Builds a new Preferences on every call.
         */
        @JvmStatic
        fun getApplicationSettings(): KeyValueStore = Preferences()
    }
}
