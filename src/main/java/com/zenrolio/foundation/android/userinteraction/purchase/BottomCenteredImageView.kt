/*
 * Draws its drawable scaled uniformly to fit inside the padded area, centered horizontally and
 * resting on the bottom edge, by using the MATRIX scale type. The matrix is built once in init. It
 * is built at once if the view is already laid out, otherwise after the first layout through a
 * listener that removes itself, so later size changes do not recompute it.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.scaleMatrix
import androidx.core.graphics.translationMatrix
import androidx.core.view.ViewCompat

import kotlin.math.min
import kotlin.ranges.coerceAtLeast

class BottomCenteredImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ImageView.ScaleType.MATRIX

        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    imageMatrix = calculateImageMatrix()
                }
            })
        } else {
            imageMatrix = calculateImageMatrix()
        }
    }

    // Scales the drawable to fit and anchors it to the bottom center
    private fun calculateImageMatrix(): Matrix? {
        return drawable?.let {
            val width = width - (paddingLeft + paddingRight)
            val height = height - (paddingTop + paddingBottom)
            // Example: a 400x300 content area and a 200x200 drawable give scale min(2, 1.5) = 1.5
            // and a 300x300 image, so dx is 100 and dy is 0, and the image shifts 50 right and
            // none down.
            val scale = min(width / it.intrinsicWidth.toFloat(), height / it.intrinsicHeight.toFloat())
            val dx = (width - it.intrinsicWidth * scale).coerceAtLeast(0f)
            val dy = (height - it.intrinsicHeight * scale).coerceAtLeast(0f)
            val shift = translationMatrix(dx / 2, dy)
            val scale2d = scaleMatrix(scale, scale)
            // preConcat applies the scale before the shift, so the offsets are in view pixels.
            Matrix(shift).apply {
                preConcat(scale2d)
            }
        }
    }

}
