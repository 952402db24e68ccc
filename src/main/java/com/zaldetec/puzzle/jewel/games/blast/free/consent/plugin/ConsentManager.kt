/*
 * Runs the consent flow on the main thread and starts or stops AppsFlyer tracking based on its
 * outcome. request builds a new consent dialog with a result callback and stores the listener that
 * callback reports to. show opens the privacy options form from that same dialog, so it does
 * nothing until request has run. Tracking and purchase observing start when the result or a later
 * dismissal allows them, and stop on decline.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.consent.plugin

import consent.ConsentForm
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.appsflyer.AppsFlyerLib
import com.appsflyer.api.PurchaseClient
import com.appsflyer.api.Store
import com.unity3d.player.UnityPlayer

@Keep
object ConsentManager {
    /**
     * Built on the first start or stop, bound to the activity that is current at that moment, and
     * reused afterwards.
     */
    private val afPurchaseClient: PurchaseClient by lazy {
        PurchaseClient
        .Builder(UnityPlayer.currentActivity, Store.GOOGLE)
        .logSubscriptions(true)
        .autoLogInApps(true)
        .build() }

    /**
     * Replaced by a new dialog on every request call.
     */
    private var consent: ConsentForm? = null
    internal var consentListenerProxy: ConsentListener? = null

    @JvmStatic
    fun request(listener: ConsentListener) {
        Handler(Looper.getMainLooper()).postDelayed({
            consentListenerProxy = listener
            consent = ConsentDialog(
                activity = UnityPlayer.currentActivity,
                callback = ConsentResultCallback()
            )
            consent?.start()
        }, 0)
    }

    /**
     * Returns false until request has created a form.
     */
    @JvmStatic
    fun shouldShowUi() = consent?.isPrivacyOptionsRequired() == true

    @JvmStatic
    fun show() {
        Handler(Looper.getMainLooper()).postDelayed({
            consent?.showPrivacyOptionsForm(ConsentDismissCallback())
        }, 0)
    }

    internal fun startAppsflyer(context: Context) {
        AppsFlyerLib.getInstance().start(context)
        afPurchaseClient.startObservingTransactions()
    }

    private fun stopAppsflyer(context: Context) {
        // Stops purchase observing before the SDK, the reverse of the order in startAppsflyer.
        afPurchaseClient.stopObservingTransactions()
        AppsFlyerLib.getInstance().stop(true, context)
    }

    fun onConsentDialogDismissed(consented: Boolean, context: Context) {
        if (consented) startAppsflyer(context) else stopAppsflyer(context)
    }
}
