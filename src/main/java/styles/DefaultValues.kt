/*
 * Holds the rating theme's style id, read on each access.
 */
package styles

import ratingcore.R

object DefaultValues {
    val defaultStyle get() = R.style.Theme_Rating
}
