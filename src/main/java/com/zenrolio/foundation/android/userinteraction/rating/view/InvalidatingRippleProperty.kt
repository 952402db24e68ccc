/*
 * Delegate for a Float property that invalidates its view after every assignment, so changing the
 * value alone schedules a redraw.
 */
package com.zenrolio.foundation.android.userinteraction.rating.view

import android.view.View
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class InvalidatingRippleProperty(initialValue: Float, private val view: View) :
    ObservableProperty<Float>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Float, newValue: Float) {
        view.invalidate()
    }

}
