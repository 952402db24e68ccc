/*
 * Reads the running app's label, package name, installer and version code from the package manager
 * of the given context.
 */
package appinfo

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

object AppInfo {
    fun getAppName(context: Context): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * The compat helper gives a long version code on old and new API levels alike.
     */
    fun getVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    fun getAppIdentifier(context: Context): String = context.packageName

    /**
     * "" when the app was not installed from a store, e.g. by adb.
     */
    @Suppress("DEPRECATION")
    fun getInstallingPackageName(context: Context): String =
        context.packageManager.getInstallerPackageName(context.packageName) ?: ""
}
