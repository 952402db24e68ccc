/*
 * An overlay that prints a numbered status line for the banner ad; each updateStatus call
 * increments the counter and replaces the text. Tapping it sets it to GONE, and nothing in this
 * class shows it again.
 */
package com.zenrolio.foundation.android.advertising.banner

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.util.TypedValueCompat
import kotlin.math.roundToInt

// Overlay showing the loading status of the banner ad; hidden on click
class DebugAdView(context: Context) : FrameLayout(context) {

  enum class AdState {
    SHOWING,
    REQUESTING,
    FAILED
  }

  private var updateCount = 0
  private var statusText: TextView = TextView(context).apply {
    textSize = 16f
    setTextColor(Color.WHITE)
    // The padding is 8 dp, converted using the system display metrics rather than the view
    // context's.
    val padding = TypedValueCompat.dpToPx(8f, Resources.getSystem().displayMetrics).roundToInt()
    setPadding(padding, padding, padding, padding)
    background = ColorDrawable(0xaa000000.toInt())
  }

  init {
    isClickable = true
    setOnClickListener {
      visibility = GONE
    }

    addView(statusText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

    statusText.text = "(0) Ready..."
  }

  /**
   * For SHOWING, a null text is printed literally as "null" by the string template.
   */
  fun updateStatus(state: AdState, text: String? = null) {
    updateCount++

    statusText.text = when (state) {
      AdState.SHOWING -> "($updateCount) Showing ad for: $text"
      AdState.REQUESTING -> "($updateCount) Requesting..."
      AdState.FAILED -> "($updateCount) Failed to load ad"
    }
  }
}
