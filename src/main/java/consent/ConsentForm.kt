/*
 * Runs a consent request for an activity. start asks the messaging platform for the consent
 * status, loads and shows the form when the status calls for it, and reports outcomes to the
 * listener as ConsentReason values. A 3-second timeout posted on a main-looper handler races the
 * platform callbacks, and the timedOut flag together with handler clears decides which side
 * reports. Failed requests or loads register a network callback that retries when connectivity
 * returns. Lifecycle hooks show a form that loaded late and cancel pending work on destroy, while
 * the companion holds state shared by all instances in the process.
 */
package consent

import ads.init.AdProviderRegistry
import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.zenrolio.androidx.lifecycle.doOnDestroy
import com.zenrolio.androidx.lifecycle.doOnStart
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.IntentGuard
import com.zenrolio.foundation.android.ActivityStartFilter
import com.zenrolio.foundation.android.debug.DebugMenu
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm as UmpConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlin.time.TimeSource
import logging.sendEvent
import preferences.Preferences
import privacy.ConsentSettings

/**
 * Public [ConsentForm] class used to get user consent. The [start] method requests the consent
 * information, shows the consent form when it is needed and reports the outcome to the
 * [ConsentResultListener].
 */
open class ConsentForm(
    private val activity: Activity,
    private val lifecycle: androidx.lifecycle.Lifecycle,
    private val flowListener: ConsentResultListener
) {

    /**
     * formShown lives here, so once any instance has shown a form, later instances skip showing
     * when consent is granted, and onResume shows nothing.
     */
    companion object {
        private var formShown = false
        /**
         * Parsed once into Uri values; the filter compares only scheme, host and path prefix, so
         * an intent's port, query and fragment do not affect the match.
         */
        private val partnerUrls = listOf(
            "https://policies.google.com",
            "https://www.facebook.com",
            "https://advertising.amazon.com",
            "https://amazon.co.uk",
            "https://www.amazon.co.uk",
            "https://www.applovin.com",
            "https://developers.is.com/ironsource-mobile",
            "https://unity.com",
            "https://www.inmobi.com",
            "https://www.digitalturbine.com",
            "https://www.smaato.com",
            "https://vungle.com",
            "https://www.pangleglobal.com",
            "https://www.magnite.com",
            "https://www.mobfox.com",
            "https://www.mintegral.com",
            "https://triplelift.com",
            "https://pubnative.net",
            "https://pubmatic.com",
            "https://www.openx.com",
            "https://www.criteo.com",
            "https://business.safety.google",
            "https://www.verizon.com",
            "https://www.mopub.com",
            "https://gdpr.eu",
            "https://unity3d.com",
            "https://liftoff.io",
            "https://partner.oceanengine.com",
            "https://developers.ironsrc.com",
            "https://www.publisher.example",
            "http://privacy.app-one.example",
            "http://privacy.app-two.example",
            "https://studio.example",
            "https://app.box.com",
            "https://www.studio.example",
        ).map { Uri.parse(it) }

        /**
         * Runs once, when the companion is first used. The filter allows only ACTION_VIEW intents
         * whose scheme and host are those of a listed address and whose path starts with its path,
         * and returns false for every other intent.
         */
        init {
            // Lets the links to the partner pages opened from the consent form through.
            IntentGuard.getInstance().addFilter(object: ActivityStartFilter {
                override fun shouldAllow(intent: Intent): Boolean {

                    if (
                        intent.action == Intent.ACTION_VIEW &&
                        intent.data != null &&
                        partnerUrls.any {
                            // The path test is a plain prefix check: an entry without a path
                            // admits every path on its host, and an entry with a path also admits
                            // longer paths that merely begin with the same characters. The scheme
                            // must match as well, so an http link to a host listed only with https
                            // is refused.
                            it.scheme.equals(intent.data?.scheme, ignoreCase = true) &&
                                it.host.equals(intent.data?.host, ignoreCase = true) &&
                                intent.data?.path.orEmpty().startsWith(it.path.orEmpty())
                        }
                    )
                        return true

                    return false
                }
            })
        }
    }

    /**
     * Constructs a new [ConsentForm] instance from the provided [ComponentActivity]'s lifecycle.
     *
     * @param activity The active [ComponentActivity] which consent popup is meant to appear on.
     */
    constructor(
        activity: ComponentActivity,
        listener: ConsentResultListener
    ) : this(activity, activity.lifecycle, listener)

    /**
     * The loaded consent form that is waiting to be shown.
     */
    private var loadedForm: UmpConsentForm? = null
    /**
     * Set by the first start call and never cleared, so each instance runs the flow once.
     */
    private var requested = false

    /**
     * Marked on every request; onConsentFormLoaded measures from this mark, so the load event's
     * duration includes the status update as well as the form load.
     */
    private var requestStartTime: TimeSource.Monotonic.ValueTimeMark? = null
    /**
     * Once true it stays true for the instance, and every listener report guarded by it is skipped
     * from then on, though a REQUIRED status still loads a form that onResume may show.
     */
    private var timedOut = false
    /**
     * Tracks whether networkCallback is registered, so unregistering twice, or when no
     * registration succeeded, does nothing.
     */
    private var networkCallbackRegistered = false
    /**
     * Counts network-available events over the instance's life; only the first three lead to a
     * retry.
     */
    private var retryCount = 0
    private var resumeShowSuppressed = false

    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(ApplicationDelegateBase.getInstance())

    /**
     * Carries the timeout runnable and the retries posted from networkCallback; clearing it with a
     * null token cancels both.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Supplies the stored repeat count that every event here sends as its type.
     */
    private val repeatPolicy = ConsentRepeatPolicy()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // Trace: a failed request registers this callback, and when a network becomes available it
        // unregisters, bumps retryCount and retries without a timeout. Each retry that fails
        // registers again, so after three failed retries the fourth event sets retryCount to 4 and
        // stops without a request.
        override fun onAvailable(network: Network) {
            // The retry runs on the main looper, the same thread as the timeout runnable.
            handler.post {
                unregisterNetworkCallback()
                retryCount++
                if (retryCount <= 3) {
                    requestConsent(false)
                }
            }
        }
    }

    /**
     * onResume is attached through doOnStart and onPause through doOnDestroy, so the cleanup in
     * onPause runs only from the destroy hook.
     */
    init {
        lifecycle.doOnStart { onResume(it) }
        lifecycle.doOnDestroy { onPause(it) }
    }

    /**
     * The result comes back through onConsentFormLoaded or onConsentFormLoadFailed.
     */
    private fun loadConsentForm() {
        sendEvent(
            ConsentEvents.requestEvent(repeatPolicy.getRepeatCount())
        )
        activity.loadConsentForm(
            onLoaded = { onConsentFormLoaded(it) },
            onError = { onConsentFormLoadFailed(it) }
        )
    }

    private fun onConsentFormLoaded(form: UmpConsentForm) {
        val duration = requestStartTime!!.elapsedNow()
        sendEvent(
            ConsentEvents.loadEvent(duration, repeatPolicy.getRepeatCount())
        )
        loadedForm = form
        // When the timeout has already fired, the form is only stored, and onResume later shows it
        // with the "after" placement instead of "before".
        if (!timedOut) {
            // Cancels the pending timeout so TIMEOUT cannot be reported after the form has
            // appeared.
            handler.removeCallbacksAndMessages(null)
            showForm("before")
        }
    }

    private fun onConsentFormLoadFailed(it: FormError) {
        sendEvent(
            ConsentEvents.errorEvent(repeatPolicy.getRepeatCount())
        )
        // The listener hears FAILED_TO_LOAD only if the timeout has not already reported; the
        // network retry is armed either way.
        if (!timedOut) {
            handler.removeCallbacksAndMessages(null)
            flowListener.onResult(ConsentReason.FAILED_TO_LOAD)
        }

        registerNetworkCallback()
    }

    private fun Activity.loadConsentForm(
        onLoaded: (UmpConsentForm) -> Unit,
        onError: (FormError) -> Unit,
    ) {
        UserMessagingPlatform.loadConsentForm(
            this,
            { onLoaded.invoke(it!!) },
            { onError.invoke(it!!) }
        )
    }

    private fun registerNetworkCallback() {
        // A result that arrives after destroy arms no retry, since onPause has already run.
        if (lifecycle.currentState == androidx.lifecycle.Lifecycle.State.DESTROYED) {
            return
        }
        // checkNotNull throws IllegalStateException with this message when the system service is
        // missing.
        val service = checkNotNull(ContextCompat.getSystemService(activity, ConnectivityManager::class.java)) {
            "The service ${ConnectivityManager::class.java.simpleName} could not be retrieved."
        }

        // Any exception from registration is swallowed, and networkCallbackRegistered is set only
        // when the call returns normally, so a throwing registration leaves the flag as it was.
        try {
            service.registerNetworkCallback(
                NetworkRequest.Builder().build(),
                networkCallback
            )
            networkCallbackRegistered = true
        } catch (_: Exception) {
        }
    }

    /**
     * A second call reports ALREADY_REQUESTED and starts nothing; the first call makes the only
     * timed request, since retries pass false.
     */
    fun start() {
        if (requested) {
            flowListener.onResult(ConsentReason.ALREADY_REQUESTED)
        } else {
            requested = true
            requestConsent(true)
        }
    }

    /**
     * Requests an update of the consent information and reports the outcome to the given callbacks.
     */
    private fun requestConsentInfoUpdate(
        consentInformation: ConsentInformation,
        activity: Activity,
        params: ConsentRequestParameters,
        onConsentInfoUpdateSuccess: () -> Unit,
        onConsentInfoUpdateFailure: (FormError) -> Unit,
    ) {
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            { onConsentInfoUpdateSuccess.invoke() },
            { onConsentInfoUpdateFailure.invoke(it!!) }
        )
    }

    /**
     * Defaults to false, in which case an OBTAINED status ends with ALREADY_OBTAINED and a
     * completed show never advances the repeat count.
     */
    open fun canShowAgain(): Boolean {
        return false
    }

    fun isPrivacyOptionsRequired(): Boolean {
        return consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    /**
     * On success the listener gets the current consent state and pending ad actions run; on error
     * only the error event and onError happen.
     */
    fun showPrivacyOptionsForm(dismissListener: ConsentDismissListener?) {
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity
        ) { formError ->
            if (formError != null) {
                sendEvent(ConsentEvents.privacyErrorShowEvent(formError.message))
                dismissListener?.onError()
            } else {
                dismissListener?.onDismissed(ConsentSettings.isConsentGranted())
                AdProviderRegistry.runPendingActions()
            }
        }
    }

    /**
     * Shows the consent form to the user.
     **/
    private fun showForm(placement: String) {
        val form = loadedForm
        // A null form, as after an earlier show cleared it, reports FAILED_TO_SHOW without sending
        // a show event.
        if (form == null) {
            flowListener.onResult(ConsentReason.FAILED_TO_SHOW)
        } else {
            sendEvent(ConsentEvents.showEvent(placement, repeatPolicy.getRepeatCount()))
            // formShown is shared by the process: if any instance showed a form and consent is now
            // granted, the form is skipped and loadedForm stays set.
            if (formShown && ConsentSettings.isConsentGranted()) {
                flowListener.onResult(ConsentReason.CONSENT_GRANTED)
            } else {
                // Runs when the form closes or fails; loadedForm is cleared first so onResume
                // cannot show the same form again.
                val formInterfaceOnShow = { formError: FormError? ->
                    loadedForm = null
                    if (formError != null) {
                        sendEvent(
                            ConsentEvents.errorShowEvent(repeatPolicy.getRepeatCount())
                        )
                        flowListener.onResult(ConsentReason.FAILED_TO_SHOW)
                    } else {
                        if (canShowAgain()) {
                            repeatPolicy.recordShown()
                        }

                        formShown = true

                        val accepted = ConsentSettings.isConsentGranted()
                        // The type is the count minus one so it matches the count at show time.
                        // With a stored count of 1 and canShowAgain true, recordShown stores 2 and
                        // the event reports 1; with canShowAgain false the count stays 1 and the
                        // event reports 0.
                        sendEvent(
                            ConsentEvents.agreedEvent(
                                accepted,
                                repeatPolicy.getRepeatCount() - 1
                            )
                        )
                        flowListener.onResult(
                            if (accepted) ConsentReason.CONSENT_GRANTED else ConsentReason.CONSENT_DENIED
                        )
                        // Pending ad actions run after a completed show but not on the error
                        // branch.
                        AdProviderRegistry.runPendingActions()
                    }
                    Unit
                }

                form.show(activity, formInterfaceOnShow)
            }
        }
    }

    private fun unregisterNetworkCallback() {
        if (!networkCallbackRegistered) {
            return
        }
        // The flag is cleared before the call, so even a throwing unregister counts as done and
        // later calls return early.
        networkCallbackRegistered = false

        val service = checkNotNull(ContextCompat.getSystemService(activity, ConnectivityManager::class.java)) {
            "The service ${ConnectivityManager::class.java.simpleName} could not be retrieved."
        }

        try {
            service.unregisterNetworkCallback(networkCallback)
        } catch (_: Exception) {
        }
    }

    private fun onResume(it: LifecycleOwner) {
        // Shows a form that is still waiting, such as one that loaded after the timeout, unless a
        // form has already been shown in the process; the placement is then "after".
        if (!formShown) {
            if (loadedForm != null) {
                if (!resumeShowSuppressed) {
                    showForm("after")
                }
                resumeShowSuppressed = false
            }
        }
    }

    private fun onPause(it: LifecycleOwner) {
        // Clearing the handler drops both the pending timeout and any retry posted by
        // networkCallback, and unregistering stops further retries after destroy.
        handler.removeCallbacksAndMessages(null)
        unregisterNetworkCallback()
    }

    /**
     * The EEA debug geography and this device's hashed test id apply only when the debug menu is
     * enabled and the DEBUG_CONSENT_FOR_EEA preference is true; otherwise the request carries only
     * the under-age tag set to false.
     */
    private fun createRequestParameters() = ConsentRequestParameters.Builder().apply {
    val isEeaDebugging =
        DebugMenu.isEnabled && Preferences().getBoolean("DEBUG_CONSENT_FOR_EEA", false)

    setTagForUnderAgeOfConsent(false)

    if (isEeaDebugging) {
        setConsentDebugSettings(
            ConsentDebugSettings.Builder(activity)
                .addTestDeviceHashedId(DebugMenu.getDeviceIdHash())
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                .build()
        )
    }
}.build()

    /**
     * withTimeout is true only for the request from start. Retries set timedOut at once, so their
     * outcomes never reach the listener through the guarded paths.
     */
    private fun requestConsent(withTimeout: Boolean) {
        requestStartTime = TimeSource.Monotonic.markNow()

        if (withTimeout) {
            // If no branch cancels it within 3000 ms, this reports TIMEOUT and silences every
            // later guarded report.
            handler.postDelayed({
                timedOut = true
                flowListener.onResult(ConsentReason.TIMEOUT)
            }, 3000)
        } else {
            timedOut = true
        }

        sendEvent(ConsentEvents.consentRequestEvent(repeatPolicy.getRepeatCount()))

        // A separate mark, so the status update event times only the consent info update.
        val now = TimeSource.Monotonic.markNow()
        requestConsentInfoUpdate(
            consentInformation,
            activity,
            createRequestParameters(),
            {
                sendEvent(
                    ConsentEvents.statusUpdateEvent(
                        now.elapsedNow(),
                        repeatPolicy.getRepeatCount(),
                    ),
                )

                // With OBTAINED, the form is reloaded only when consent is not granted,
                // canShowAgain allows it and the repeat policy says a show is due; a timed-out
                // OBTAINED result does nothing.
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                    if (!timedOut) {
                        if (ConsentSettings.isConsentGranted() || !canShowAgain() || !repeatPolicy.shouldShow()) {
                            handler.removeCallbacksAndMessages(null)
                            flowListener.onResult(ConsentReason.ALREADY_OBTAINED)
                        } else {
                            loadConsentForm()
                        }
                    }
                } else if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    // REQUIRED loads the form even after the timeout; the loaded form then waits
                    // for onResume.
                    loadConsentForm()
                } else {
                    // Any other status reports NOT_REQUIRED only while still in time, and pending
                    // ad actions run in both cases.
                    if (!timedOut) {
                        handler.removeCallbacksAndMessages(null)
                        flowListener.onResult(ConsentReason.NOT_REQUIRED)
                    }
                    AdProviderRegistry.runPendingActions()
                }
            },
            {
                // A failed update follows the same rule as a failed form load: it reports only
                // while in time and arms the network retry regardless.
                sendEvent(ConsentEvents.statusErrorEvent(repeatPolicy.getRepeatCount()))
                if (!timedOut) {
                    handler.removeCallbacksAndMessages(null)
                    flowListener.onResult(ConsentReason.FAILED_TO_LOAD)
                }
                registerNetworkCallback()
            }
        )
    }
}
