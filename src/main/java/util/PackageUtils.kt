package util

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    /**
     * True when an app with this package name is installed (its package must be listed in the manifest's queries).
     */
    @JvmStatic
    fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
