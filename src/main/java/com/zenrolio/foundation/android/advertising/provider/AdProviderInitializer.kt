/*
 * Base for androidx.startup initializers that passes creation to the subclass's configure,
 * declares no dependencies, and can read manifest meta-data.
 */
package com.zenrolio.foundation.android.advertising.provider

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.startup.Initializer

abstract class AdProviderInitializer : Initializer<Unit> {
    abstract fun configure(context: Context)

    override fun create(context: Context) {
        configure(context)
    }

    override fun dependencies() = emptyList<Class<out Initializer<*>>>()

    /**
     * Returns the meta-data bundle of the application element, which is null when the manifest
     * declares none.
     */
    fun getManifestMetadata(context: Context): Bundle? {
        return context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData
    }
}
