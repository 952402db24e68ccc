package viewbinding.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import j0.a_2
import java.lang.reflect.Method
import util.errors.LazyFactory

/**
 * Binds a holder's item view through the binding class's static bind(View) method, found by
 * reflection.
 */
public class ViewHolderViewBinder(private val viewBindingClass: Class<a_2>) {

    // The binding's static bind(View) method, looked up on first use
    private val bindMethod = LazyFactory.create(::findBindMethod)

    private fun findBindMethod(): Method = viewBindingClass.getMethod("bind", View::class.java)

    public fun bind(viewHolder: RecyclerView.ViewHolder): a_2 {
        // The receiver is null because bind is static; the result is cast to a_2 without a check.
        return bindMethod.value.invoke(null, viewHolder.itemView) as a_2
    }
}
