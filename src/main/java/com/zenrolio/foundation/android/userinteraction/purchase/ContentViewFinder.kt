package com.zenrolio.foundation.android.userinteraction.purchase

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.app.ComponentActivity

// Resolves the view a binding is bound to: the first child of the content frame when no id is given.
public class ContentViewFinder(
    @IdRes private val viewId: Int,
    private val host: ComponentActivity
) : (Activity) -> View {
    /**
     * An id of -1 means no explicit view: the first child of android.R.id.content is used, looked
     * up on host and not on thisRef.
     */
    override fun invoke(thisRef: Activity): View {
        return if (viewId == -1) {
            (ActivityCompat.requireViewById<View>(host, android.R.id.content) as ViewGroup).getChildAt(0)
        } else {
            ActivityCompat.requireViewById(thisRef, viewId)
        }
    }
}
