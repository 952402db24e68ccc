package padding

import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnAttach

import ui.padding.InitialPadding

object ViewPadding {
    /**
     * Calls block with every window insets the view receives, together with the padding the view
     * had when this was called, so the block can add insets to it without adding them twice.
     */
    @JvmStatic
    fun applyInsets(view: View, block: (View, WindowInsetsCompat, InitialPadding) -> Unit) {
        // Captured once, before any insets, so reapplied insets do not stack.
        val initialPadding = InitialPadding(view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom)
        ViewCompat.setOnApplyWindowInsetsListener(view) { target, insets ->
            block(target, insets, initialPadding)
            // Returned unconsumed, so children still receive the insets.
            insets
        }
        // Requests insets once attached, since a detached view does not receive them.
        view.doOnAttach(ViewCompat::requestApplyInsets)
    }
}
