/*
 * Creates one process-wide DisplayInfo on first call, using the maximum-window variant on API 30
 * and later, then returns that cached instance.
 */
package display.info

import android.content.Context
import android.os.Build

internal object DisplayInfoProvider {
    private var instance: DisplayInfo? = null

    fun getDisplayInfo(context: Context): DisplayInfo = this.instance ?: when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> MaximumWindowDisplayInfo(context.applicationContext)
        else -> WindowManagerDisplayInfo(context.applicationContext)
    }.also { this.instance = it }
}
