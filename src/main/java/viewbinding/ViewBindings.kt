package viewbinding

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import viewbinding.recyclerview.RecyclerViewBindingProperty

/**
 * Binding delegate of a view holder: `val binding by viewBinding { Binder(...).bind(it) }`.
 */
public fun <R : RecyclerView.ViewHolder, VH : ViewBinding> R.viewBinding(viewBinder: (R) -> VH): RecyclerViewBindingProperty<R, VH> =
    RecyclerViewBindingProperty(viewBinder)
