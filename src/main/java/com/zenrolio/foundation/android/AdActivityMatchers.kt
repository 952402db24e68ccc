package com.zenrolio.foundation.android

import android.content.Intent

/** Recognises the full-screen ad activities of the ad providers by their start intent. */
class AdActivityMatchers private constructor() {
    fun interface Matcher {
        fun matches(intent: Intent): Boolean
    }

    /**
     * Matchers are never removed; the one shared instance keeps each for the life of the process.
     */
    private val matchers = ArrayList<Matcher>()

    fun addMatcher(matcher: Matcher) {
        matchers.add(matcher)
    }

    companion object {
        private val instance = AdActivityMatchers()

        @JvmStatic
        fun getInstance() = instance
    }
}
