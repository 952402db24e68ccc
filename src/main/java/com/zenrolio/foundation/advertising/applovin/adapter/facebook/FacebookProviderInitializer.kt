/*
 * Registers an initializer with AdProviderRegistry whose initialize step adds a matcher for the
 * Audience Network activity to AdActivityMatchers and adds com.facebook.ads as a namespace;
 * configure only registers.
 */
package com.zenrolio.foundation.advertising.applovin.adapter.facebook

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.AdActivityMatchers
import ads.init.AdProviderRegistry
import ads.init.ProviderInitializer

internal class FacebookProviderInitializer : AdProviderInitializer() {
    @Suppress("SpellCheckingInspection")
    override fun configure(context: Context) {
        AdProviderRegistry.register(false, object : ProviderInitializer {
            override suspend fun initialize(activity: Activity) {
                // Exact class-name match; an intent without a component compares null and never
                // matches.
                AdActivityMatchers.getInstance().addMatcher { intent ->
                    "com.facebook.ads.AudienceNetworkActivity" == intent.component?.className
                }

                AdProviderRegistry.addNamespaces(
                    "com.facebook.ads"
                )
            }
        })
    }
}
