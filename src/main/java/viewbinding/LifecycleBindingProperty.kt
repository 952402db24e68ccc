package viewbinding

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Creates the binding on first read and keeps it until the owner's lifecycle is destroyed; with no
 * owner the binding is kept for as long as the property.
 *
 * @param R the type holding the property
 * @param VH the binding type
 */
public abstract class LifecycleBindingProperty<in R : Any, out VH : ViewBinding>(
    private val viewBinder: (R) -> VH,
) : ReadOnlyProperty<R, VH> {

    private var viewBinding: VH? = null

    protected abstract fun getLifecycleOwner(thisRef: R): LifecycleOwner?

    override fun getValue(thisRef: R, property: KProperty<*>): VH {
        // A cached binding is returned as is; the lifecycle is checked only when binding anew.
        viewBinding?.let { return it }
        val binding = viewBinder(thisRef)
        val lifecycle = getLifecycleOwner(thisRef)?.lifecycle
        // A binding read after destroy is handed out but not kept.
        if (lifecycle?.currentState != Lifecycle.State.DESTROYED) {
            viewBinding = binding
            // LifecycleRegistry requires addObserver on the main thread.
            lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    // Cleared so the next read binds the recreated view and the old one is
                    // released.
                    viewBinding = null
                }
            })
        }
        return binding
    }
}
