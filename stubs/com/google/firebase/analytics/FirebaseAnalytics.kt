// Stand-in for Firebase Analytics (firebase-analytics, Kotlin `Firebase.analytics`): writes what it is given to Logcat.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log
import com.google.firebase.Firebase

private const val TAG = "FirebaseAnalytics"

object FirebaseAnalytics {
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        Log.i(TAG, "setAnalyticsCollectionEnabled $enabled")
    }

    fun setSessionTimeoutDuration(milliseconds: Long) {
        Log.i(TAG, "setSessionTimeoutDuration $milliseconds")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "setUserProperty $name=$value")
    }

    /** Logged as "logEvent name {k=v,...}", keys sorted. */
    fun logEvent(name: String, params: Bundle?) {
        @Suppress("DEPRECATION")
        val text = params?.keySet()?.sorted()?.joinToString(",") { "$it=${params.get(it)}" }.orEmpty()
        Log.i(TAG, "logEvent $name {$text}")
    }
}

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics
