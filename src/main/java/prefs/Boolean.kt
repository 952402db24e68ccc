package prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Boolean property stored in these preferences under the given key; false when absent.
 */
fun SharedPreferences.boolean(key: () -> String): ReadWriteProperty<Any?, Boolean> =
    object : ReadWriteProperty<Any?, Boolean> {
        // key is evaluated on every read and write, so the stored key can change between calls.
        override fun getValue(thisRef: Any?, property: KProperty<*>) = getBoolean(key(), false)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
            edit().putBoolean(key(), value).apply()
    }
