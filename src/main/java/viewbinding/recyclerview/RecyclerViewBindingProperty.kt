package viewbinding.recyclerview

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import viewbinding.LifecycleBindingProperty

/**
 * Binding delegate for a [RecyclerView.ViewHolder]; the owner is resolved from the holder's item view.
 *
 * @param R the [RecyclerView.ViewHolder] type
 * @param VH the binding type bound to the holder's item view
 */
public class RecyclerViewBindingProperty<in R : RecyclerView.ViewHolder, out VH : ViewBinding>(viewBinder: (R) -> VH) :
    LifecycleBindingProperty<R, VH>(viewBinder) {

    /**
     * The owner is looked up from the item view, so the holder's view determines which lifecycle
     * the binding follows.
     */
    override fun getLifecycleOwner(thisRef: R): LifecycleOwner? {
        return thisRef.itemView.findViewTreeLifecycleOwner()
    }
}
