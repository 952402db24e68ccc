/*
 * Builds a ScreenMetrics snapshot for a context from the cached DisplayInfo and the resource
 * configuration: pixel sizes become ScreenSize pairs with their dp values, the screen layout size
 * bits pick a SizeCategory, the dpi picks a Density, and the longer-to-shorter side ratio gives
 * the aspect ratio.
 */
package window.metrics

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources

import androidx.core.util.TypedValueCompat

import display.info.DisplayInfo
import display.info.DisplayInfoProvider

import screen.Density
import screen.ScalingFactors
import screen.ScreenAspectRatio
import screen.ScreenMetrics
import screen.ScreenSize
import screen.SizeCategory

import kotlin.math.max
import kotlin.math.min

internal fun Context.createWindowMetrics(): ScreenMetrics = ScreenMetrics(
    width = DisplayInfoProvider.getDisplayInfo(this).widthDp(),
    height = DisplayInfoProvider.getDisplayInfo(this).heightDp(),
    sizeCategory = resources.configuration.layoutSizeClass,
    density = Density.fromValue(DisplayInfoProvider.getDisplayInfo(this).densityDpi),
    scalingFactors = DisplayInfoProvider.getDisplayInfo(this).densityMetrics(),
    smallestWidthInDp = resources.configuration.smallestScreenWidthDp,
    aspectRatio = DisplayInfoProvider.getDisplayInfo(this).aspectRatio
)

/**
 * The mask keeps only the size bits of screenLayout before they are mapped to a category.
 */
private val Configuration.layoutSizeClass: SizeCategory
    get() = SizeCategory.fromValue(screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK)

/**
 * Dividing the longer side by the shorter keeps the ratio at least 1 in portrait and landscape,
 * e.g. 1080x2400 gives 2400/1080 ≈ 2.22.
 */
private val DisplayInfo.aspectRatio: ScreenAspectRatio
    get() = ScreenAspectRatio(
        max(width, height).toFloat() / min(width, height).toFloat()
    )

/**
 * Converts using the system display metrics, not the context's resources.
 */
private fun DisplayInfo.widthDp(): ScreenSize =
    ScreenSize(width, TypedValueCompat.pxToDp(width.toFloat(), Resources.getSystem().displayMetrics))

private fun DisplayInfo.heightDp(): ScreenSize =
    ScreenSize(height, TypedValueCompat.pxToDp(height.toFloat(), Resources.getSystem().displayMetrics))

private fun DisplayInfo.densityMetrics(): ScalingFactors =
    ScalingFactors(density, scaledDensity)
