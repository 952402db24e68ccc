package com.zenrolio.foundation.android

import android.content.Intent
import java.util.Collections
import java.util.WeakHashMap

/**
 * Decides whether an activity may be started: one of this app's own activities, an intent tracked
 * for launch, or one that any added filter allows.
 */
class IntentGuard private constructor() {
    private val filters = mutableListOf<ActivityStartFilter>()
    /**
     * Weak keys: a tracked intent drops out once nothing else holds it, so there is no untrack
     * call.
     */
    private val trackedIntents = Collections.newSetFromMap(WeakHashMap<Intent, Boolean>())

    fun addFilter(filter: ActivityStartFilter) {
        filters += filter
    }

    /**
     * Lets this intent object through; the guard is asked more than once for one launch.
     */
    fun track(intent: Intent) {
        trackedIntents += intent
    }

    fun allow(intent: Intent): Boolean {
        val context = ApplicationDelegateBase.getInstance()
        // An explicit component is used first; if nothing resolves, component is null and the
        // own-package test fails.
        val component = intent.component ?: intent.resolveActivity(context.packageManager)
        return component?.packageName == context.packageName ||
            intent in trackedIntents ||
            filters.any { it.shouldAllow(intent) }
    }

    /**
     * Returns true for no intents and false as soon as one is refused.
     */
    fun allowAll(vararg intents: Intent): Boolean = intents.all { allow(it) }

    companion object {
        private val instance = IntentGuard()

        @JvmStatic
        fun getInstance() = instance
    }
}

fun interface ActivityStartFilter {
    fun shouldAllow(intent: Intent): Boolean
}
