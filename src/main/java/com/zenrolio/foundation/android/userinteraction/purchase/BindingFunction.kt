/*
 * Adapts an ActivityViewBinder into a function from an Activity to its binding by delegating each
 * call to bind.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import android.app.Activity
import androidx.viewbinding.ViewBinding
import viewbinding.ActivityViewBinder

public class BindingFunction<T : ViewBinding>(private val binder: ActivityViewBinder<T>) : (Activity) -> T {
    override fun invoke(thisRef: Activity): T {
        return binder.bind(thisRef)
    }
}
