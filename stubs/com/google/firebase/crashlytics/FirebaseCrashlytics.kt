// Stand-in for Firebase Crashlytics (firebase-crashlytics, Kotlin `Firebase.crashlytics`): writes what it is given to Logcat.
package com.google.firebase.crashlytics

import android.util.Log
import com.google.firebase.Firebase

private const val TAG = "FirebaseCrashlytics"

object FirebaseCrashlytics {
    var isCrashlyticsCollectionEnabled: Boolean = true
        set(value) {
            field = value
            Log.i(TAG, "setCrashlyticsCollectionEnabled $value")
        }

    fun setCustomKey(key: String, value: String) {
        Log.i(TAG, "setCustomKey $key=$value")
    }

    fun log(message: String) {
        Log.i(TAG, "log $message")
    }

    /**
     * Only logs the throwable; Crashlytics would record it as a non-fatal report.
     */
    fun recordException(throwable: Throwable) {
        Log.e(TAG, "recordException $throwable", throwable)
    }
}

class KeyValueBuilder(private val crashlytics: FirebaseCrashlytics) {
    fun key(key: String, value: String) = crashlytics.setCustomKey(key, value)
}

fun FirebaseCrashlytics.setCustomKeys(init: KeyValueBuilder.() -> Unit) {
    KeyValueBuilder(this).init()
}

val Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics
