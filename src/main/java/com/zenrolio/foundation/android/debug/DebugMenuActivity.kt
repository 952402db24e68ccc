/*
 * Shows the debug menu in an activity and pads its fragment container so the content stays clear
 * of the system bars at top and bottom.
 */
package com.zenrolio.foundation.android.debug

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.R
import ui.padding.InitialPadding
import padding.ViewPadding

class DebugMenuActivity : BaseActivity(R.layout.debug_menu_activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = findViewById<View>(R.id.fragment_container)
        ViewPadding.applyInsets(view) { view, windowInsets, initialPadding ->
            applyInsetPadding(view, windowInsets, initialPadding)
        }
    }

    companion object {
        private fun applyInsetPadding(
            view: View,
            insets: WindowInsetsCompat,
            initialPadding: InitialPadding
        ) {
            // Top and bottom come from the initial padding, not the current one, so repeated inset
            // passes don't add up: an initial top of 8 with a 24 status bar gives 32 every time.
            // Left and right keep the view's current padding.
            view.setPadding(
                view.paddingLeft,
                initialPadding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                view.paddingRight,
                initialPadding.bottom + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            )
        }
    }
}
