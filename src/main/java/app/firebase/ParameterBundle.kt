/*
 * Turns event parameters into a Bundle for Firebase logEvent. Int widens to Long, Float widens to
 * Double, and Boolean becomes 1 or 0. Null values and values of any other type are silently
 * dropped.
 */
package app.firebase

import analytics.events.EventParam
import android.os.Bundle

internal fun Array<EventParam>.toBundle() = Bundle().apply {
    for (param in this@toBundle) {
        when (param.value) {
            is Int -> putLong(param.key, (param.value as Int).toLong())
            is Long -> putLong(param.key, param.value as Long)
            is String -> putString(param.key, param.value as String)
            is Boolean -> putInt(param.key, if (param.value as Boolean) 1 else 0)
            is Float -> putDouble(param.key, (param.value as Float).toDouble())
            is Double -> putDouble(param.key, param.value as Double)
        }
    }
}
