package viewbinding.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import java.lang.reflect.Method

/**
 * Binds a holder's item view through the binding class's static bind(View) method, found by
 * reflection.
 */
public class ViewHolderViewBinder<T : ViewBinding>(private val viewBindingClass: Class<T>) {

    // The binding's static bind(View) method, looked up on first use
    private val bindMethod = lazy(::findBindMethod)

    private fun findBindMethod(): Method = viewBindingClass.getMethod("bind", View::class.java)

    public fun bind(viewHolder: RecyclerView.ViewHolder): T {
        // The receiver is null because bind is static; bind returns an instance of the class.
        return viewBindingClass.cast(bindMethod.value.invoke(null, viewHolder.itemView))
    }
}
