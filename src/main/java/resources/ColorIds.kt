/*
 * Color ids: the star highlight comes from the rating module, and the bubble's stroke and fill
 * from user interaction.
 */
package resources

import com.zenrolio.foundation.android.userinteraction.R as UserInteractionR
import ratingcore.R

internal object ColorIds {
    val highlight get() = R.color.star_highlight
    val bubbleStroke = UserInteractionR.color.bubble_stroke
    val bubbleFill = UserInteractionR.color.bubble_fill
}
