/*
 * Builds one NativeAdController per configuration, all sharing a single DefaultAdHostContext, and
 * keeps them by ad unit id. When any controller reports a loaded ad, that is passed on to
 * adLoadedListener. An observer on the application lifecycle resumes every controller on start and
 * pauses them on stop.
 */
package com.zenrolio.foundation.android.advertising.integration.nativeads

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.zenrolio.foundation.advertising.provider.content.IAdLoadedListener
import com.zenrolio.foundation.android.ApplicationDelegateBase
import preferences.DefaultAdHostContext
import logging.Logger
import logging.LoggerFactory
import ads.nativead.NativeAdConfiguration
import ads.nativead.NativeAdController

open class BaseNativeAds constructor(
    forceTestAds: Boolean,
    private val logger: Logger,
    vararg adConfigurations: NativeAdConfiguration,
) {
    /**
     * Uses real ads rather than forced test ads, and a logger named after the class.
     */
    constructor(vararg adConfigurations: NativeAdConfiguration) : this(
        false,
        LoggerFactory.getLogger("BaseNativeAds"),
        *adConfigurations
    )

    /**
     * Keyed by adUnitId, so a later configuration with the same id replaces the earlier entry in
     * the map.
     */
    private val loaders: MutableMap<String, NativeAdController>
    var adLoadedListener: IAdLoadedListener? = null
    private var destroyed = false

    init {
        // At least one configuration is required; otherwise a RuntimeException is thrown.
        if (adConfigurations.isEmpty()) {
            throw RuntimeException("No native configurations were provided!")
        }
        // Filled as a local map first and then assigned once to the read-only field.
        val loaders: MutableMap<String, NativeAdController> = HashMap()
        val context = DefaultAdHostContext()
        adConfigurations.forEach { configuration ->
            val loader = NativeAdController(configuration, context, forceTestAds, logger)
            loader.setAdLoadedCallback { notifyAdLoaded() }
            loaders[configuration.adUnitId] = loader
        }
        this.loaders = loaders
        // Resumes or pauses every loader as the application lifecycle changes
        ApplicationDelegateBase.getInstance().getAppLifecycle().addObserver(
            object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    // Once destroyed is set, lifecycle events leave the loaders alone.
                    if (destroyed) {
                        return
                    }
                    resumeLoaders()
                }

                override fun onStop(owner: LifecycleOwner) {
                    if (destroyed) {
                        return
                    }
                    pauseLoaders()
                }
            }
        )
    }

    private fun notifyAdLoaded() {
        adLoadedListener?.onAdLoaded()
    }

    private fun pauseLoaders() {
        loaders.forEach { it.value.pause() }
    }

    private fun resumeLoaders() {
        loaders.forEach { it.value.resume() }
    }
}
