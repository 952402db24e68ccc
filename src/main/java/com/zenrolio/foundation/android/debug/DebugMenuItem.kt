/*
 * The two kinds of debug menu row: a switch with its preference key and change listener, and a
 * text row with a click listener; being sealed, a when over them has exactly these two cases.
 */
package com.zenrolio.foundation.android.debug

import com.zenrolio.foundation.android.debug.DebugMenu.SwitchChangeListener
import com.zenrolio.foundation.android.debug.DebugMenu.TextClickListener

sealed class DebugMenuItem(val title: CharSequence?, val summary: CharSequence?) {
    class SwitchItem(
        title: CharSequence?,
        summary: CharSequence?,
        val key: String?,
        val changeListener: SwitchChangeListener?,
    ) : DebugMenuItem(title, summary)

    class TextItem(
        title: CharSequence?,
        summary: CharSequence?,
        val clickListener: TextClickListener?,
    ) : DebugMenuItem(title, summary)
}
