/*
 * Holds the star drawable id from the rating module's R.
 */
package resources

import ratingcore.R

internal object DrawableIds {
    val star get() = R.drawable.star
}
