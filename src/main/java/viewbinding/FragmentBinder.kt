package viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Binds a fragment's view through the binding class's static bind(View) method, found by
 * reflection.
 */
class FragmentBinder<T : ViewBinding>(private val viewBindingClass: Class<T>) {
    private val bindMethod by lazy { viewBindingClass.getMethod("bind", View::class.java) }

    /**
     * requireView throws outside the view's lifetime; null is the receiver for a static method.
     */
    fun bind(fragment: Fragment): T = viewBindingClass.cast(bindMethod.invoke(null, fragment.requireView()))!!
}
