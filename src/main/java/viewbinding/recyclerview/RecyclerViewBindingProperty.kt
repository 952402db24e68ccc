package viewbinding.recyclerview

import androidx.lifecycle.N_2
import androidx.lifecycle.n_2
import androidx.recyclerview.widget.RecyclerView
import j0.a_2
import viewbinding.LifecycleBindingProperty

/**
 * Binding delegate for a [RecyclerView.ViewHolder]; the owner is resolved from the holder's item view.
 *
 * @param R the [RecyclerView.ViewHolder] type
 * @param VH the binding type bound to the holder's item view
 */
public class RecyclerViewBindingProperty<in R : RecyclerView.ViewHolder, out VH : a_2>(viewBinder: (R) -> VH) :
    LifecycleBindingProperty<R, VH>(viewBinder) {

    /**
     * The owner is looked up from the item view, so the holder's view determines which lifecycle
     * the binding follows.
     */
    override fun getLifecycleOwner(thisRef: R): n_2 {
        return N_2.a(thisRef.itemView)
    }
}
