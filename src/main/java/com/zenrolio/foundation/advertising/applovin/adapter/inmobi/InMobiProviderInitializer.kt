/*
 * Registers an initializer with AdProviderRegistry whose initialize step adds com.inmobi as a
 * namespace and adds a matcher for the InMobi ad activity to AdActivityMatchers; configure only
 * registers.
 */
package com.zenrolio.foundation.advertising.applovin.adapter.inmobi

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.AdActivityMatchers
import ads.init.AdProviderRegistry
import ads.init.ProviderInitializer

internal class InMobiProviderInitializer : AdProviderInitializer() {

    @Suppress("SpellCheckingInspection")
    override fun configure(context: Context) {
        AdProviderRegistry.register(
            false,
            object : ProviderInitializer {
                override suspend fun initialize(activity: Activity) {
                    // A single top-level package covers all InMobi classes.
                    AdProviderRegistry.addNamespaces("com.inmobi")

                    // Exact full class name; an intent with no component yields null and never
                    // matches.
                    AdActivityMatchers.getInstance().addMatcher { intent ->
                        "com.inmobi.ads.rendering.InMobiAdActivity" == intent.component?.className
                    }
                }
            },
        )
    }
}
