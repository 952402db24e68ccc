/*
 * Gives click feedback: setup stores two flags, and each onClick then plays the system click sound
 * and a 20 ms vibration, each only while its flag is set.
 */
package interaction

import android.content.Context
import android.media.AudioManager
import android.os.Vibrator

import androidx.core.content.ContextCompat

import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * Plays the click sound and a short vibration on each click, each only when set up to.
 */
class ClickFeedback {
    /**
     * Both flags start off, so onClick does nothing before setup.
     */
    private var isVibrationEnabled = false
    private var isSoundEnabled = false

    fun setup(isVibrationEnabled: Boolean, isSoundEnabled: Boolean) {
        this.isVibrationEnabled = isVibrationEnabled
        this.isSoundEnabled = isSoundEnabled
    }

    @Suppress("DEPRECATION")
    fun onClick() {
        val context: Context = ApplicationDelegateBase.getInstance()
        if (isSoundEnabled) {
            // The service is fetched on every click; if none comes back, this step is skipped.
            ContextCompat.getSystemService(context, AudioManager::class.java)?.playSoundEffect(AudioManager.FX_KEY_CLICK)
        }
        if (isVibrationEnabled) {
            ContextCompat.getSystemService(context, Vibrator::class.java)?.vibrate(20L)
        }
    }
}
