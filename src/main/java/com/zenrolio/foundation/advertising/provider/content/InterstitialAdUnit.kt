/*
 * Base for provider interstitials. loadAd reports a requesting status and then calls the
 * provider's load. The notify methods that subclasses call report each state change to the status
 * listener, keyed by unit name, and then to the unit listener, which the dispatcher sets from
 * within the module.
 */
package com.zenrolio.foundation.advertising.provider.content

import com.zenrolio.foundation.advertising.IAdExecutionContext
import com.zenrolio.foundation.advertising.mediation.AdStatus
import logging.Logger
import status.BaseAdStatusListener

/**
 * One interstitial of a provider, loaded and shown by an [InterstitialAdsDispatcher]; the notify
 * methods report to the dispatcher and to the status listener.
 */
abstract class InterstitialAdUnit(
    logger: Logger,
    executionContext: IAdExecutionContext,
) {
    private var statusListener: BaseAdStatusListener? = null
    /**
     * Internal so that only the module's dispatcher attaches itself; setting it to null detaches
     * the unit.
     */
    internal var listener: AdUnitListener<InterstitialAdUnit>? = null

    abstract fun getName(): String

    abstract fun getMediatedAdName(): String

    abstract fun isAdLoaded(): Boolean

    abstract fun destroyAd()

    protected abstract fun internalLoadAd()

    protected abstract fun internalShowAd()

    fun setAdStatusListener(listener: BaseAdStatusListener?) {
        statusListener = listener
    }

    fun loadAd() {
        statusListener?.onStatusUpdate(getName(), AdStatus.requesting())
        internalLoadAd()
    }

    fun showAd() {
        internalShowAd()
    }

    protected fun notifyLoaded() {
        // Status goes out before the listener, so status watchers see a change before the
        // dispatcher reacts to it.
        statusListener?.onStatusUpdate(getName(), AdStatus.received())
        listener?.onLoad(this)
    }

    protected fun notifyFailed(error: AdError) {
        statusListener?.onStatusUpdate(getName(), AdStatus.failed(error.message))
        listener?.onError(this, error)
    }

    protected fun notifyDisplayed() {
        statusListener?.onStatusUpdate(getName(), AdStatus.showing())
        listener?.onDisplay(this)
    }

    protected fun notifyDismissed() {
        statusListener?.onStatusUpdate(getName(), AdStatus.dismissing())
        listener?.onDismiss(this)
    }
}
