package com.zenrolio.foundation.advertising.provider.content

/**
 * Loading of one native ad unit. The tree has no native ad unit of any provider, so there is
 * nothing to request.
 */
class NativeAdsDispatcher {
    /**
     * No-ops, since no native request is ever made.
     */
    fun pause() {}

    fun resume() {}
}
