/*
 * Shows an alert built with the given theme, whose OK button gives click feedback, and can round
 * its window background.
 */
package dialogs

import android.app.Activity
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import com.zenrolio.foundation.android.userinteraction.R
import interaction.ClickFeedback

/**
 * Tells the user the store could not be reached; [onDismiss] runs however the dialog is closed.
 */
object NoInternetDialog {
    fun show(
        activity: Activity,
        @StyleRes backgroundTheme: Int,
        isRounded: Boolean,
        isVibrationEnabled: Boolean,
        isSoundEnabled: Boolean,
        onDismiss: () -> Unit,
    ) {
        // Configured once here and captured by the OK button's click handler.
        val clickFeedback = ClickFeedback().apply { setup(isVibrationEnabled, isSoundEnabled) }
        val dialog = AlertDialog.Builder(activity, backgroundTheme)
            .setTitle(R.string.no_internet_title)
            .setMessage(R.string.no_internet_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> clickFeedback.onClick() }
            .setOnDismissListener { onDismiss() }
            .show()
        // Applied after show; with no window the null-safe call leaves the default background.
        if (isRounded) dialog.window?.setBackgroundDrawableResource(R.drawable.no_internet_dialog_background)
    }
}
