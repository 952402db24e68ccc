package resources

import ratingcore.R

internal object ColorIds {
    val highlight get() = R.color.star_highlight
}
