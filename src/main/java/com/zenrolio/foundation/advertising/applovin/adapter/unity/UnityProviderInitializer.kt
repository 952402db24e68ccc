/*
 * Registers an initializer with AdProviderRegistry that, when initialize runs, adds a prefix
 * matcher for Unity ad-unit activities to AdActivityMatchers and adds two Unity packages as
 * namespaces. configure only registers.
 */
package com.zenrolio.foundation.advertising.applovin.adapter.unity

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.AdActivityMatchers
import ads.init.AdProviderRegistry
import ads.init.ProviderInitializer

internal class UnityProviderInitializer : AdProviderInitializer() {

    @Suppress("SpellCheckingInspection")
    override fun configure(context: Context) {
        AdProviderRegistry.register(
            false,
            object : ProviderInitializer {
                override suspend fun initialize(activity: Activity) {
                    AdActivityMatchers.getInstance().addMatcher { intent ->
                        val className = intent.component?.className

                        // Prefix match, so any class under com.unity3d.services.ads.adunit
                        // matches. A missing component gives null, which == true maps to false.
                        className?.startsWith("com.unity3d.services.ads.adunit") == true
                    }

                    // Both the com.unity3d.ads and com.unity3d.services trees are listed; the
                    // activity prefix above lies inside the second.
                    AdProviderRegistry.addNamespaces(
                        "com.unity3d.ads",
                        "com.unity3d.services",
                    )
                }
            },
        )
    }
}
