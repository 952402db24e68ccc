package ads.nativead

import ads.AdConfiguration

/**
 * Base configuration for native ads.
 * Extends the [AdConfiguration] class with the layout id used by the native ad.
 */
abstract class NativeAdConfiguration(adUnitId: String, private val layoutId: Int) : AdConfiguration(adUnitId) {
    /**
     * Empty companion, kept as a point to hang extensions on.
     */
    companion object
}
