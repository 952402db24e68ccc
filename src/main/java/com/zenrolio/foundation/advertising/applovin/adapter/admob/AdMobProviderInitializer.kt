/*
 * Registers an initializer with AdProviderRegistry that, once initialize runs with an activity,
 * adds a matcher for the AdMob ad activity to the shared AdActivityMatchers and adds the Google ad
 * packages as namespaces. configure itself only registers; the matcher and namespaces appear only
 * after initialize runs.
 */
package com.zenrolio.foundation.advertising.applovin.adapter.admob

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.AdActivityMatchers
import ads.init.AdProviderRegistry
import ads.init.ProviderInitializer

internal class AdMobProviderInitializer : AdProviderInitializer() {

    @Suppress("SpellCheckingInspection")
    override fun configure(context: Context) {
        AdProviderRegistry.register(
            false,
            object : ProviderInitializer {
                override suspend fun initialize(activity: Activity) {
                    // Matches only the exact full class name; an intent with no component gives
                    // null, which never equals the string.
                    AdActivityMatchers.getInstance().addMatcher { intent ->
                        "com.google.android.gms.ads.AdActivity" == intent.component?.className
                    }

                    // The broad gms package and its ads sub-package are both listed, as well as
                    // com.google.ads.
                    AdProviderRegistry.addNamespaces(
                        "com.google.ads",
                        "com.google.android.gms",
                        "com.google.android.gms.ads",
                    )
                }
            },
        )
    }
}
