package viewbinding

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

/**
 * Binding delegate of an activity: bound on first read, after setContentView, and kept until the
 * activity is destroyed.
 */
fun <A : ComponentActivity, T : ViewBinding> viewBinding(activity: A, viewBinder: (Activity) -> T): LifecycleBindingProperty<A, T> =
    object : LifecycleBindingProperty<A, T>(viewBinder) {
        // The activity is its own owner, so the binding is dropped when the activity is destroyed.
        override fun getLifecycleOwner(thisRef: A): LifecycleOwner = thisRef
    }
