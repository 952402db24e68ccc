/*
 * Passes the dismissal of the privacy options form to ConsentManager, using the Unity player's
 * current activity as the context.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.consent.plugin

import consent.ConsentDismissListener
import com.unity3d.player.UnityPlayer

class ConsentDismissCallback : ConsentDismissListener {

    /**
     * Consent granted starts AppsFlyer; declined stops it.
     */
    override fun onDismissed(consented: Boolean) = ConsentManager.onConsentDialogDismissed(consented, UnityPlayer.currentActivity)
}
