/*
 * Erases a curved strip along the bottom of whatever its children draw, so the content ends in a
 * rounded lower edge. onLayout rebuilds the path for the current size, and dispatchDraw fills it
 * after the children with a CLEAR paint. The software layer makes that fill punch transparent
 * pixels.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

class ImageClipper @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attributeSet, defStyle) {
    private var path = Path()
    private val paint: Paint

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, android.R.color.white)
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas.drawPath(path, paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        path.reset()
        val w = width.toFloat()
        val h = height.toFloat()
        // Curved bottom edge that is cleared over the children
        with(path) {
            // Example with h 200: the path climbs the left edge to y 170, curves down to the
            // bottom center and back up to y 170 on the right, so the two lower corners are
            // cleared.
            setLastPoint(0f, h)
            lineTo(0f, h - .15f * h)
            quadTo(w / 4f, h, w * .5f, h)
            quadTo(w - w / 4f, h, w, h - .15f * h)
            lineTo(w, h)
        }
    }

    companion object
}
