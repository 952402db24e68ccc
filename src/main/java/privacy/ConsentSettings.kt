package privacy

import androidx.preference.PreferenceManager
import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * The ad consent the consent form stored: purpose 1 of the IAB TCF string in the default
 * preferences.
 */
object ConsentSettings {
    /**
     * Only the first character, purpose 1, is checked; a missing string counts as not granted.
     */
    @JvmStatic
    fun isConsentGranted(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegateBase.getInstance())
            .getString("IABTCF_PurposeConsents", null)?.startsWith("1") == true
}
