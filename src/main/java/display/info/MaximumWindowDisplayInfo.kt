/*
 * Replaces width and height with the window manager's maximum window bounds, read on each access,
 * while density values still come from the base class.
 */
package display.info

import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi

internal class MaximumWindowDisplayInfo(
    context: Context,
) : WindowManagerDisplayInfo(context) {

    @get:RequiresApi(Build.VERSION_CODES.R)
    override val width: Int
        get() = windowManager.maximumWindowMetrics.bounds.width()

    @get:RequiresApi(Build.VERSION_CODES.R)
    override val height: Int
        get() = windowManager.maximumWindowMetrics.bounds.height()
}
