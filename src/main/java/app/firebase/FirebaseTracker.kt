/*
 * Connects the app's Tracker and FilteredUsageLogger interfaces to Firebase Analytics and
 * Crashlytics. The constructor applies an AnalyticsConfig: collection flags, session timeout and
 * event filter. When Crashlytics is enabled, it also schedules a process-lifecycle observer that
 * refreshes Crashlytics custom keys on every lifecycle event. It then gives the user a persisted
 * audience group as a user property. After that, dispatch sends events to Analytics, log sets
 * truncated user properties, and the error and message overrides write to Crashlytics.
 */
package app.firebase

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import analytics.Tracker
import analytics.events.Event
import analytics.events.FilteredUsageLogger
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.zenrolio.androidx.lifecycle.doOnEvent
import com.zenrolio.foundation.android.ZenrolioExceptionHandler
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.KeyValueBuilder
import com.google.firebase.crashlytics.crashlytics
import com.google.firebase.crashlytics.setCustomKeys
import logging.LoggerFactory
import preferences.Preferences
import developer.getDeveloperSettings
import java.util.Locale
import kotlin.text.Regex

internal class FirebaseTracker @JvmOverloads constructor(
    context: Context,
    config: AnalyticsConfig = AnalyticsConfig.default,
) : FilteredUsageLogger(), Tracker {
    private val logger = LoggerFactory.getLogger(FirebaseTracker::class.java.simpleName)

    /**
     * Main-thread handler, used only to defer lifecycle observation, since the process lifecycle
     * registry expects observers to be added on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        Firebase.analytics.apply {
            setAnalyticsCollectionEnabled(config.analyticsEnabled)
            setSessionTimeoutDuration(config.timeout.inWholeMilliseconds)
        }
        addFilter(config.eventFilter)

        Firebase.crashlytics.isCrashlyticsCollectionEnabled = config.crashlyticsEnabled
        if (config.crashlyticsEnabled) {
            // Posted rather than called, so the observer is added on the main thread after
            // construction, even when the tracker is built on another thread.
            handler.post { observeLifecycle(context) }
        }
        // Runs even when analyticsEnabled is false.
        assignAudienceGroup()
    }

    enum class AudienceGroup(val value: String) {
        IN_APP("in-app"),
        ADS("ads"),
        PRODUCT("product"),

        ;

        companion object {
            /**
             * Unknown stored values fall back to IN_APP, so "beta" maps to IN_APP.
             */
            fun fromValue(value: String) = AudienceGroup.entries.firstOrNull { it.value == value } ?: IN_APP
        }
    }

    companion object

    private fun observeLifecycle(context: Context) {
        ProcessLifecycleOwner.get().lifecycle.doOnEvent { _, event ->
            val isResumed = event.targetState.isAtLeast(Lifecycle.State.RESUMED)
            val isStarted = event.targetState.isAtLeast(Lifecycle.State.STARTED)

            Firebase.crashlytics.apply {
                setCustomKeys {
                    key("appVisible", "$isResumed")
                    key("appForeground", "$isStarted")
                    key("locale", Locale.getDefault().toString())
                    // Developer settings and installer are read again on each lifecycle event, not
                    // cached.
                    applySystemKeys(context)
                }
                log("Application lifecycle: $event")
            }
        }
    }

    private fun KeyValueBuilder.applySystemKeys(context: Context) {
        getDeveloperSettings(context).let { settings ->
            key("developerMode", "${settings.isDeveloperModeEnabled}")
            key("dontKeepActivities", "${settings.isDontKeepActivitiesEnabled}")
        }
        key("installerPackage", "${getInstallerPackage(context)}")
        key("redist", "15.4")
    }

    /**
     * On failure, the exception message becomes the value, so the Crashlytics key shows why the
     * lookup failed. A null result is written as the text "null".
     */
    private fun getInstallerPackage(context: Context): String? = runCatching {
        // API 30 and above use getInstallSourceInfo, and older versions use the deprecated
        // getInstallerPackageName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        }
    }.getOrElse { it.message }

    private fun pickAudienceGroup(): AudienceGroup {
        // The first run picks one of the three groups at random and stores it, so later launches
        // report the same group. The !! relies on contains meaning a stored string exists.
        Preferences().let { preferences ->
            if (preferences.contains("firebase_audience_group")) {
                return AudienceGroup.fromValue(preferences.getString("firebase_audience_group")!!)
            } else {
                return AudienceGroup.entries.random().also {
                    preferences.putString("firebase_audience_group", it.value)
                }
            }
        }
    }

    private fun assignAudienceGroup() {
        Firebase.analytics.setUserProperty("user_group", pickAudienceGroup().value)
    }

    /**
     * Values longer than 36 characters are shortened to their first 35.
     */
    private fun truncateValue(value: String) =
        if (value.length > 36) {
            logger.warn("Truncated property value: %s", value)
            value.substring(0, 35)
        } else {
            value
        }

    override fun setCustomKey(
        key: String,
        value: Any?,
    ) {
        // A null value is still written, as the literal "(null)", so the key is always set.
        Firebase.crashlytics.setCustomKey(key, value?.toString() ?: "(null)")
    }

    override fun log(key: String, value: String) {
        Firebase.analytics.setUserProperty(key, truncateValue(value))
    }

    override fun logErrorWithId(errorId: String, throwable: Throwable) {
        // Set before recording, so the report carries this id. Crashlytics keeps the key for later
        // reports until it is overwritten.
        Firebase.crashlytics.setCustomKey("ErrorId", errorId)
        // The trace is first adjusted by fixDynamiteStackTrace, and logException then passes it
        // through prepareForReporting.
        logException(ZenrolioExceptionHandler.fixDynamiteStackTrace(throwable))
    }

    override fun logException(throwable: Throwable) {
        Firebase.crashlytics.recordException(ZenrolioExceptionHandler.prepareForReporting(throwable))
    }

    override fun logMessage(message: String) {
        Firebase.crashlytics.log(message)
    }

    override fun dispatch(event: Event) {
        // The name is trimmed and each space becomes an underscore, so " Sign up now " becomes
        // "Sign_up_now".
        Firebase.analytics.logEvent(event.name.trim().replace(Regex(" "), "_"), event.params.toBundle())
    }
}
