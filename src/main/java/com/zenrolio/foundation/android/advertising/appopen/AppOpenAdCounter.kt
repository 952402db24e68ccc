/*
 * Keeps a persistent running total of shown app-open ads in Preferences; a missing key reads as 0,
 * so the first show stores 1.
 */
package com.zenrolio.foundation.android.advertising.appopen

import preferences.Preferences

internal class AppOpenAdCounter {
    private val preferences = Preferences()

    companion object {
        private const val KEY_SHOWN_COUNT = "app_open_shown_count"
    }

    fun incrementShownCount() {
        val shownCount = preferences.getInt(KEY_SHOWN_COUNT, 0)
        preferences.putInt(KEY_SHOWN_COUNT, shownCount + 1)
    }
}
