/*
 * Backs a KeyValueStore with the app's default SharedPreferences, which are looked up again on
 * each access; the class is open for subclassing.
 */
package preferences

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.zenrolio.foundation.android.ApplicationDelegateBase
import storage.KeyValueStore

/**
 * The app's settings: its default SharedPreferences.
 */
open class Preferences : KeyValueStore {
    override val sharedPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegateBase.getInstance())
}
