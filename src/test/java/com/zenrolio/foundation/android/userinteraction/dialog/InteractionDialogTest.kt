/*
 * Builds an InteractionDialogConfig that has only a positive button and launches InteractionDialog
 * from the game activity. It then builds the dialog from the recorded intent and checks the title,
 * the hidden negative button, the positive label and the value passed to the callback.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.os.Looper
import android.view.View
import android.widget.TextView
import callback.DialogCallback
import com.unity3d.player.UnityPlayerActivity
import com.zenrolio.foundation.android.userinteraction.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InteractionDialogTest {
    @Test
    fun theDialogOpensFromABuiltConfigAndReportsItsPositiveButton() {
        val pressed = mutableListOf<Boolean>()
        // No negative button is given, which is why the test expects that button's view to be
        // GONE.
        val config = InteractionDialogConfig.create(
            title = "Well done!",
            message = "You cleared the board.",
            positiveButton = InteractionDialogButton(R.string.feedback_continue),
            callback = DialogCallback { pressed += it },
        )
        val host = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        InteractionDialog.launch(host, config)
        // launch only records a started intent on the host; building the activity from that intent
        // also checks that the config survives being carried in it.
        val dialog = Robolectric.buildActivity(InteractionDialog::class.java, shadowOf(host).nextStartedActivity).setup().get()

        assertEquals("Well done!", dialog.requireViewById<TextView>(R.id.dialog_title).text.toString())
        assertEquals(View.GONE, dialog.requireViewById<View>(R.id.negative_button).visibility)
        val positive = dialog.requireViewById<TextView>(R.id.positive_button)
        assertEquals("Continue", positive.text.toString())
        positive.performClick()
        // Two seconds of main-looper time let delayed work after the tap run; after that the
        // callback has received true and the dialog is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals(listOf(true), pressed)
        assertTrue(dialog.isFinishing)
    }
}
