package animations

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.zenrolio.foundation.android.R

/**
 * One spring per view and property, kept in a view tag, so a new target takes over the running one.
 */
fun View.spring(property: DynamicAnimation.ViewProperty): SpringAnimation {
    // The tag holds a map keyed by property. A view without the tag gets a new map, stored before
    // use.
    @Suppress("UNCHECKED_CAST")
    val springs = getTag(R.id.spring_animations) as? MutableMap<DynamicAnimation.ViewProperty, SpringAnimation>
        ?: mutableMapOf<DynamicAnimation.ViewProperty, SpringAnimation>().also { setTag(R.id.spring_animations, it) }
    return springs.getOrPut(property) {
        // No bounce, with default stiffness. Later calls for this property reuse the same spring.
        SpringAnimation(this, property).setSpring(SpringForce().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY))
    }
}

/** Runs the action once, when the animation next ends. */
fun SpringAnimation.doOnEnd(action: () -> Unit): SpringAnimation = addEndListener(object : DynamicAnimation.OnAnimationEndListener {
    override fun onAnimationEnd(animation: DynamicAnimation<*>, canceled: Boolean, value: Float, velocity: Float) {
        // Removed before the action runs, so the action fires once even if it restarts the spring.
        animation.removeEndListener(this)
        action()
    }
})
