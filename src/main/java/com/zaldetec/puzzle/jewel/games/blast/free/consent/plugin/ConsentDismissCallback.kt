package com.zaldetec.puzzle.jewel.games.blast.free.consent.plugin

import consent.ConsentDismissListener
import com.unity3d.player.UnityPlayer

class ConsentDismissCallback : ConsentDismissListener {

    /**
     * Visibility of the top consent theme counts as consent.
     */
    override fun onDismissed(topConsentThemeVisible: Boolean) = ConsentManager.onConsentDialogDismissed(topConsentThemeVisible, UnityPlayer.currentActivity)
}
