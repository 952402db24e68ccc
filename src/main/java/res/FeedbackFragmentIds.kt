package res

import com.zenrolio.foundation.android.userinteraction.R

/**
 * Layout ids of the feedback stage screen.
 */
object BillingClient2 {
    val fragmentFeedback = R.layout.fragment_feedback
}

object ResourceIds {
    val transitionTarget = R.id.transition_target
}

object DimenIds {
    val bubbleStrokeWidth = R.dimen.bubble_stroke_width
}

object ColorIds {
    val bubbleStroke = R.color.bubble_stroke
    val bubbleFill = R.color.bubble_fill
}
