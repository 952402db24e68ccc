/*
 * Turns a consent form result into an AppsFlyer start and notifications to the stored listener.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.consent.plugin

import consent.ConsentReason
import consent.ConsentResultListener
import com.unity3d.player.UnityPlayer
import privacy.ConsentSettings

class ConsentResultCallback : ConsentResultListener {

    override fun onResult(consentReason: ConsentReason) {
        // Tracking starts when consent is granted, when it is not required, or when earlier
        // consent was obtained and is stored as granted. Any other reason leaves tracking as it
        // is.
        if (
                consentReason == ConsentReason.CONSENT_GRANTED ||
                consentReason == ConsentReason.NOT_REQUIRED ||
                (consentReason == ConsentReason.ALREADY_OBTAINED && ConsentSettings.isConsentGranted())
        ) ConsentManager.startAppsflyer(UnityPlayer.currentActivity)

        // The listener is notified whatever the reason. It then learns whether the privacy options
        // entry is needed.
        ConsentManager.consentListenerProxy?.onReceive()
        ConsentManager.consentListenerProxy?.onMenuItem(ConsentManager.shouldShowUi())
    }
}
