/*
 * Base configuration that app code subclasses to supply the app-open ad unit and a frequency cap
 * in seconds.
 */
package com.zenrolio.foundation.android.advertising.appopen

abstract class AppOpenAdConfig(val frequencyCapSeconds: Int = DEFAULT_FREQ_CAP_SECONDS) {
    abstract fun createAdUnit(): AppOpenAdUnit?

    internal companion object {
        internal const val DEFAULT_FREQ_CAP_SECONDS = 60

    }
}
