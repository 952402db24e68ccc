package com.zenrolio.foundation.android.userinteraction.preference

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * Recycler view with removed scroll bar and deferred adapter removal
 */
internal class PreferencesRecyclerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = androidx.recyclerview.R.attr.recyclerViewStyle
) : RecyclerView(context, attributeSet, defStyle) {
    private val clearAdapter = Runnable { super.setAdapter(null) }

    /**
     * A null adapter is cleared only after 300 ms, so current content stays visible briefly; a
     * non-null adapter applies at once and cancels a pending clear.
     */
    override fun setAdapter(adapter: Adapter<*>?) {
        removeCallbacks(clearAdapter)
        if (adapter != null) {
            super.setAdapter(adapter)
        } else {
            // Clearing the adapter is deferred
            postDelayed(clearAdapter, 300)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
    }
}
