/*
 * Gathers the resource ids the interaction dialogs use under short names, with one object per
 * resource kind.
 */
package interaction

import com.zenrolio.foundation.android.userinteraction.R

object AttrIds {
    /**
     * Taken from the appcompat library's resources; the other ids come from this module's R.
     */
    val radioButtonStyle = androidx.appcompat.R.attr.radioButtonStyle
    val radioButtonCheckedColor = R.attr.radioButtonCheckedColor
}

object ColorIds {
    val radioButtonUncheckedColor = R.color.radio_button_unchecked_color
}

object DimenIds {
    val dialogWidth = R.dimen.dialog_width
}

object DrawableIds {
    val confettiCoin = R.drawable.confetti_coin
    val confettiFreeze = R.drawable.confetti_freeze
    val confettiEmoji = R.drawable.confetti_emoji
    val dialogBackground = R.drawable.dialog_background
    val sheetBackground = R.drawable.sheet_background
}

object LayoutIds {
    val interactionDialog = R.layout.interaction_dialog
}

object ResourceIds {
    val konfettiView = R.id.konfetti_view
    val overlay = R.id.overlay
    val dialogFrame = R.id.dialog_frame
    val touchOutside = R.id.touch_outside
    /**
     * The dialog's views; the "dialog_" prefix of the resource names is dropped in these names.
     */
    val image = R.id.dialog_image
    val title = R.id.dialog_title
    val message = R.id.dialog_message
    val positiveButton = R.id.positive_button
    val negativeButton = R.id.negative_button
}
