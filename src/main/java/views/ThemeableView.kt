package views

import android.view.View

/** A view that switches between its light and dark colours. */
interface ThemeableView {
    val view: View

    /**
     * Implementations must handle both true and false, not only switching to dark.
     */
    fun setDarkTheme(isDarkTheme: Boolean)
}
