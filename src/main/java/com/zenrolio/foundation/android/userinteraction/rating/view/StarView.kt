/*
 * Draws one rating star as a FrameLayout holding two stacked star images, plus a translucent
 * highlight circle painted in onDraw. The base image can be tinted through setColorFilter. The
 * overlay starts transparent, is tinted with the highlight color, and fades in during the ripple.
 * playRipple runs two suspending ValueAnimators, with a start delay that scales with the star's
 * index, and reset or fadeOutOverlay return the star to rest. startBounce squashes scaleX to zero
 * and back, using the animating flag to ignore requests while a bounce runs.
 */
package com.zenrolio.foundation.android.userinteraction.rating.view

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ImageViewCompat
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import com.google.android.material.math.MathUtils.lerp
import resources.ColorIds
import resources.DrawableIds

internal class StarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set when the collapse half actually starts, and cleared by ScaleBounceListener when the
     * expand half ends.
     */
    private var animating: Boolean = false
        private set

    /**
     * Resolved on first access, which happens during construction because overlayImage and
     * highlightPaint both read it.
     */
    private val highlightColor by lazy(
        HighlightColorProvider(
            context,
            ColorIds.highlight
        )
    )

    private val starImage: ImageView = AppCompatImageView(context).apply { setImageResource(DrawableIds.star) }
    private val overlayImage: ImageView = AppCompatImageView(context).apply {
        alpha = 0f
        setImageResource(DrawableIds.star)
        ImageViewCompat.setImageTintMode(this, PorterDuff.Mode.SRC_IN)
        // SRC_IN keeps the drawable's star shape but replaces its pixels with the highlight color.
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(highlightColor))
    }
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Unpacks red, green and blue from the ARGB int, with alpha 51 (255 × 0.2); onDraw
        // overwrites the alpha on every frame.
        color = Color.argb(
            (255 * 0.2f).toInt(),
            (highlightColor shr 16) and 0xFF,
            (highlightColor shr 8) and 0xFF,
            highlightColor and 0xFF
        )
    }
    /**
     * Radius factor from 0 to 1 for the highlight circle; each write triggers invalidate() through
     * the delegate.
     */
    private var rippleScale: Float by InvalidatingRippleProperty(0f, this)

    init {
        addView(starImage)
        addView(overlayImage)
        // FrameLayout skips onDraw by default, so without this the circle would never be painted.
        setWillNotDraw(false)
    }

    /**
     * Listener for the grow half: the same 0→1 value enlarges the circle and fades in the overlay
     * together.
     */
    private fun updateRippleFrame(animator: ValueAnimator) {
        rippleScale = animator.animatedValue as Float;
        overlayImage.alpha = animator.animatedValue as Float
    }

    /**
     * Listener for the shrink half: it only shrinks the circle, so the overlay stays fully visible
     * until reset or fadeOutOverlay.
     */
    private fun updateRippleScale(animator: ValueAnimator) {
        rippleScale = animator.animatedValue as Float
    }

    fun startBounce() {
        if (!animating) {
            playScaleBounce()
        }
    }

    /**
     * Suspends for about 220·index + 660 ms: a delayed grow, a 220 ms hold, then a shrink. For
     * index 2 the grow starts after 440 ms, so stars started together ripple one after another.
     */
    @SuppressLint("Recycle")
    suspend fun playRipple(index: Int) {

        ValueAnimator().apply {
            duration = 220L
            // Relies on duration being assigned on the line before.
            startDelay = duration * index
            setFloatValues(0f, 1f)
            addUpdateListener(::updateRippleFrame)
            start()
        }.awaitAnimation()

        delay(220L)

        ValueAnimator().apply {
            duration = 220L
            setFloatValues(1f, 0f)
            addUpdateListener(::updateRippleScale)
            start()
        }.awaitAnimation()
    }

    /**
     * Snaps the circle and overlay back to hidden at once, with no animation.
     */
    fun reset() {
        rippleScale = 0f
        overlayImage.alpha = 0f
    }

    /**
     * Clears only the base image's filter from setColorFilter; the overlay's tint list is
     * untouched.
     */
    fun clearTint() {
        starImage.clearColorFilter()
    }

    fun fadeOutOverlay() {
        overlayImage.animate()
            .setDuration(300L)
            .alpha(0f)
    }

    private fun playScaleBounce() {
        val animator = ObjectAnimator.ofFloat(this, View.SCALE_X, 0f).apply {
            interpolator = AccelerateInterpolator()
            duration = 140L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    animating = true
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }

        // When the 140 ms collapse ends, a decelerating animator expands scaleX back to 1 over 140
        // ms, so a full bounce lasts about 280 ms.
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                ObjectAnimator.ofFloat(this@StarView, View.SCALE_X, 1f).apply {
                    interpolator = DecelerateInterpolator()
                    duration = 140L
                    start()
                    addListener(ScaleBounceListener(this@StarView))
                }
            }

            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}

        })
    }

    /**
     * The circle is centred with radius width/2 × rippleScale, and its alpha follows the same
     * factor from 0 to 51. At 0.5 the radius is width/4 and the alpha rounds 25.5 to 26. Children
     * draw after onDraw, so the circle sits behind the stars.
     */
    override fun onDraw(canvas: Canvas) {
        highlightPaint.alpha = (255 * lerp(0f, 0.2f, rippleScale)).roundToInt()
        canvas.drawCircle(
            width * 0.5f,
            height * 0.5f,
            width / 2f * rippleScale,
            highlightPaint
        )
    }

    fun setColorFilter(color: Int) {
        starImage.setColorFilter(color)
    }

    // Allows the next bounce once the scale-back animation has ended.
    private class ScaleBounceListener(private val view: StarView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.animating = false
        }
    }

    companion object
}

// Suspends until the animator ends; cancels the animator if the coroutine is cancelled,
// and cancels the coroutine if the animator was cancelled.
private suspend fun Animator.awaitAnimation() = suspendCancellableCoroutine<Unit> { continuation ->
    continuation.invokeOnCancellation { cancel() }
    addListener(object : AnimatorListenerAdapter() {
        // Needed because Animator calls onAnimationEnd after onAnimationCancel as well.
        private var endedNormally = true

        override fun onAnimationCancel(animation: Animator) {
            endedNormally = false
        }

        override fun onAnimationEnd(animation: Animator) {
            // Detached so a restarted animator does not resume an already finished continuation.
            animation.removeListener(this)
            // False once the coroutine was cancelled, for example after invokeOnCancellation
            // cancelled the animator.
            if (continuation.isActive) {
                if (endedNormally) {
                    continuation.resume(Unit)
                } else {
                    // Propagates an external animator cancel to playRipple's caller as coroutine
                    // cancellation.
                    continuation.cancel()
                }
            }
        }
    })
}
