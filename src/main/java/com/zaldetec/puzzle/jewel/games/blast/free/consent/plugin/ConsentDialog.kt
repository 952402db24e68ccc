/*
 * Adapts the consent form to the Unity activity and allows it to be shown again.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.consent.plugin

import consent.ConsentForm
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

class ConsentDialog(
        activity: Activity?,
        callback: ConsentResultCallback,
) : ConsentForm(activity as AppCompatActivity, callback) {
    override fun canShowAgain() = true
}
