/*
 * Controls a native ad slot on top of AdController: it keeps the native configuration, a preload
 * flag and an execution context built from the host context, and passes pause and resume on to an
 * optional dispatcher.
 */
package ads.nativead

import ads.AdController
import context.AdHostContext
import ads.init.AdExecutionContextAdapter
import com.zenrolio.foundation.advertising.IAdExecutionContext
import com.zenrolio.foundation.advertising.provider.content.NativeAdsDispatcher
import logging.Logger
import logging.LoggerFactory

class NativeAdController(
    private val nativeAdConfiguration: NativeAdConfiguration,
    hostContext: AdHostContext,
    private val preload: Boolean,
    log: Logger = LoggerFactory.getLogger("NativeAdController")
) : AdController(nativeAdConfiguration, hostContext, log) {

    private val adExecutionContext: IAdExecutionContext = AdExecutionContextAdapter(hostContext)
    /**
     * While this is null, pause and resume do nothing.
     */
    private var dispatcher: NativeAdsDispatcher? = null
    private var paused = false

    /** Pauses loading of ads. */
    override fun pause() {
        dispatcher?.pause()
    }

    /** Resumes loading of ads unless [paused] is set. */
    override fun resume() {
        // An early return here keeps the dispatcher paused even while the host resumes.
        if (paused) {
            return
        }

        dispatcher?.resume()
    }
}
