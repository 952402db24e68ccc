/*
 * Checks the window metrics built from the application against a Robolectric display configured as
 * 411 by 891 dp, large, xxhdpi. Pixel sizes follow from the scale of 3: 411 × 3 = 1233 and 891 × 3
 * = 2673.
 */
package window.metrics

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import screen.Density
import screen.ScalingFactors
import screen.ScreenAspectRatio
import screen.ScreenSize
import screen.SizeCategory
import screen.compareTo

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w411dp-h891dp-large-xxhdpi")
class WindowMetricsTest {

    @Test
    fun createWindowMetricsDescribesTheDisplay() {
        val metrics = RuntimeEnvironment.getApplication().createWindowMetrics()

        assertEquals(ScreenSize(1233, 411f), metrics.width)
        assertEquals(ScreenSize(2673, 891f), metrics.height)
        assertEquals(SizeCategory.LARGE, metrics.sizeCategory)
        assertEquals(Density.XXHDPI, metrics.density)
        assertEquals(ScalingFactors(3f, 3f), metrics.scalingFactors)
        // This is the narrower side, 411 dp.
        assertEquals(411, metrics.smallestWidthInDp)
        // 891 / 411 ≈ 2.17 within 0.01, so the ratio is at least ScreenAspectRatio.ratio2_1.
        assertEquals(891f / 411f, metrics.aspectRatio.value, 0.01f)
        assertTrue(metrics.aspectRatio >= ScreenAspectRatio.ratio2_1)
    }
}
