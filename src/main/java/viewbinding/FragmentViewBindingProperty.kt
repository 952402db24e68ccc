package viewbinding

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

/**
 * Binding delegate of a fragment: kept until the fragment's view is destroyed, so a view created
 * again, as after a back-stack pop, gets a new binding.
 */
public class FragmentViewBindingProperty<in F : Fragment, out VH : ViewBinding>(viewBinder: (F) -> VH) :
    LifecycleBindingProperty<F, VH>(viewBinder) {

    /**
     * Not the fragment itself: its lifecycle outlives the view, so a binding to a destroyed view
     * would be kept.
     */
    override fun getLifecycleOwner(thisRef: F): LifecycleOwner = thisRef.viewLifecycleOwner
}

public fun <F : Fragment, VH : ViewBinding> F.viewBinding(viewBinder: (F) -> VH): FragmentViewBindingProperty<F, VH> =
    FragmentViewBindingProperty(viewBinder)
