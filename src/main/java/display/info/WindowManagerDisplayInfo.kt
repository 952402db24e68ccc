/*
 * Supplies display size and density from the window manager and the context's resources. Width and
 * height are fixed at construction from the default display's real metrics, while densities are
 * read on each access.
 */
package display.info

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.core.content.ContextCompat

@Suppress("DEPRECATION")
internal open class WindowManagerDisplayInfo(private val context: Context) : DisplayInfo {

    /**
     * Construction throws IllegalStateException when the service is unavailable.
     */
    val windowManager: WindowManager = checkNotNull(ContextCompat.getSystemService(context, WindowManager::class.java)) {
        "The service ${WindowManager::class.java.simpleName} could not be retrieved."
    }

    /**
     * Must stay below windowManager, since property initializers run in declaration order.
     */
    private val displayMetrics = DisplayMetrics().apply {
        windowManager.defaultDisplay.getRealMetrics(this)
    }

    override val density: Float
        get() = context.resources.displayMetrics.density
    override val densityDpi: Int
        get() = context.resources.displayMetrics.densityDpi
    override val scaledDensity: Float
        get() = context.resources.displayMetrics.scaledDensity
    override val width: Int = displayMetrics.widthPixels
    override val height: Int = displayMetrics.heightPixels
}
