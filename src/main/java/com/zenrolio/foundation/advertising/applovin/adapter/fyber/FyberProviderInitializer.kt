/*
 * Registers an initializer with AdProviderRegistry that, when initialize runs, adds two Fyber
 * packages as namespaces and then adds a matcher for activities in the Inneractive activities
 * package. Unlike the exact-name matchers in the other adapters, this one matches by package
 * prefix. configure only registers.
 */
package com.zenrolio.foundation.advertising.applovin.adapter.fyber

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.AdActivityMatchers
import ads.init.AdProviderRegistry
import ads.init.ProviderInitializer

internal class FyberProviderInitializer : AdProviderInitializer() {

    @Suppress("SpellCheckingInspection")
    override fun configure(context: Context) {
        AdProviderRegistry.register(
            false,
            object : ProviderInitializer {
                override suspend fun initialize(activity: Activity) {
                    // Namespaces are added before the matcher here; neither call reads the other's
                    // result.
                    AdProviderRegistry.addNamespaces(
                        "com.fyber.inneractive.sdk",
                        "com.fyber.marketplace.fairbid",
                    )

                    AdActivityMatchers.getInstance().addMatcher { intent ->
                        val className = intent.component?.className

                        // startsWith accepts any class in that package or its sub-packages, for
                        // example one named ...activities.X; a null class name gives null, and ==
                        // true turns that into false.
                        className?.startsWith("com.fyber.inneractive.sdk.activities") == true
                    }
                }
            }
        )
    }
}
