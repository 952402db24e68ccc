/*
 * Wraps a float width-to-height aspect ratio with no runtime boxing and defines common screen
 * ratios as constants. Only 16:9 and 2:1 are exposed, and ratios are ordered by their raw float
 * value.
 */
package screen

@JvmInline
internal value class ScreenAspectRatio(val value: Float) {

    companion object {

        private val RATIO_4_3 = (4f / 3f).toRatio()
        private val RATIO_16_10 = (16f / 10f).toRatio()
        private val RATIO_16_9 = (16f / 9f).toRatio()
        private val RATIO_2_1 = (2f / 1f).toRatio()
        private val RATIO_19_9 = (19f / 9f).toRatio()
        private val RATIO_13_6 = (13f / 6f).toRatio()
        private val RATIO_7_3 = (7f / 3f).toRatio()

        private val ALL_RATIOS = listOf(
            RATIO_4_3,
            RATIO_16_10,
            RATIO_16_9,
            RATIO_2_1,
            RATIO_19_9,
            RATIO_13_6,
            RATIO_7_3,
        )

        internal val ratio16_9
            get() = RATIO_16_9

        internal val ratio2_1
            get() = RATIO_2_1

        private fun Float.toRatio() = ScreenAspectRatio(this)
    }
}

/**
 * Compares by the raw float quotient. For example, 16:9 (about 1.78) is less than 2:1 (2.0).
 */
internal operator fun ScreenAspectRatio.compareTo(other: ScreenAspectRatio): Int = value.compareTo(other.value)
