/*
 * Registers an initializer with AdProviderRegistry whose initialize step adds an exact-name
 * matcher for the Vungle ad activity to AdActivityMatchers and adds the Vungle packages as
 * namespaces. configure only registers.
 */
package com.zenrolio.foundation.advertising.applovin.adapter.vungle

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.AdActivityMatchers
import ads.init.AdProviderRegistry
import ads.init.ProviderInitializer

public class VungleProviderInitializer : AdProviderInitializer() {
    override fun configure(context: Context) {
        AdProviderRegistry.register(
            false,
            object : ProviderInitializer {
                override suspend fun initialize(activity: Activity) {
                    // Exact full class name; an intent with no component yields null and never
                    // matches.
                    AdActivityMatchers.getInstance().addMatcher { intent ->
                        "com.vungle.ads.internal.ui.VungleActivity" == intent.component?.className
                    }

                    // The second namespace covers the Open Measurement library packaged for
                    // Vungle, alongside the main Vungle package.
                    AdProviderRegistry.addNamespaces(
                        "com.vungle.ads",
                        "com.iab.omid.library.vungle",
                    )
                }
            },
        )
    }
}
