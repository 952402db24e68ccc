package ads

import com.zenrolio.foundation.advertising.provider.content.IAdLoadedListener
import context.AdHostContext
import logging.Logger
import time.Clock

/** Drives the ads of one [AdConfiguration]; reports loads to the callback set by [setAdLoadedCallback]. */
abstract class AdController(
    configuration: AdConfiguration,
    @JvmField protected val hostContext: AdHostContext,
    @JvmField protected val logger: Logger,
) {
    /** [Clock.now] when the controller was made. */
    @JvmField
    protected val creationTime: Long = Clock.now()

    /**
     * Null means loads go unreported, and each set replaces the earlier callback.
     */
    private var loadedCallback: IAdLoadedListener? = null

    fun setAdLoadedCallback(callback: IAdLoadedListener?) {
        loadedCallback = callback
    }

    fun onAdLoaded() {
        loadedCallback?.onAdLoaded()
    }

    /**
     * Pause and resume do nothing by default; subclasses override them as needed.
     */
    open fun pause() {}

    open fun resume() {}
}
