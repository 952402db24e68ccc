/*
 * Activity that shows a configurable dialog or bottom sheet, built from an InteractionDialogConfig
 * carried in its launch intent. onCreate applies the night mode, theme and window setup from the
 * config, then positions the frame and fills in its image, texts and buttons. Once the first
 * layout is done, a spring slides the sheet up or fades the dialog in, and may then fire confetti.
 * Every close path runs animateOut, which plays the reverse spring and finishes only when it ends.
 * finish sets the result and posts the closed event.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.util.TypedValueCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import animations.doOnEnd
import animations.spring
import com.zenrolio.foundation.android.BaseActivity
import nl.dionsegijn.konfetti.ParticleSystem
import events.DialogClosedEvent
import events.DialogShownEvent
import interaction.ClickFeedback
import interaction.DimenIds
import interaction.DrawableIds
import interaction.InteractionEvents
import interaction.LayoutIds
import interaction.ResourceIds
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import nl.dionsegijn.konfetti.KonfettiView
import androidx.dynamicanimation.animation.DynamicAnimation
import padding.ViewPadding
import ui.padding.InitialPadding
import util.errors.Errors
import window.metrics.createWindowMetrics
import java.io.Serializable
import kotlin.math.roundToInt

class InteractionDialog : BaseActivity(LayoutIds.interactionDialog) {

    /**
     * Looked up on first access; requireViewById throws if the current content has no view with
     * this id, so these must not be read before the layout is in place.
     */
    private val konfettiView by lazy { ActivityCompat.requireViewById<KonfettiView>(this, ResourceIds.konfettiView) }

    private val overlayView by lazy { ActivityCompat.requireViewById<View>(this, ResourceIds.overlay) }

    private val dialogFrame by lazy { ActivityCompat.requireViewById<FrameLayout>(this, ResourceIds.dialogFrame) }

    // Reads the config extra, dispatching on the expected value type.
    private val config: InteractionDialogConfig by lazy {
        val key = EXTRA_CONFIG
        // Fails with IllegalStateException when the activity was started without the extra, for
        // example not through launch.
        check(intent.hasExtra(key)) { "Intent does not contain a value with the key: $key." }
        val intent = intent
        val type = InteractionDialogConfig::class.java
        // type is always the config class, so the branch is decided by which listed type it
        // extends. The first match wins, so Parcelable is tried before Serializable, and no match
        // fails.
        val value: Any? = when {
            Boolean::class.java.isAssignableFrom(type) -> intent.getBooleanExtra(key, false)
            Byte::class.java.isAssignableFrom(type) -> intent.getByteExtra(key, 0)
            Short::class.java.isAssignableFrom(type) -> intent.getShortExtra(key, 0)
            Char::class.java.isAssignableFrom(type) -> intent.getCharExtra(key, ' ')
            Int::class.java.isAssignableFrom(type) -> intent.getIntExtra(key, 0)
            Long::class.java.isAssignableFrom(type) -> intent.getLongExtra(key, 0L)
            Float::class.java.isAssignableFrom(type) -> intent.getFloatExtra(key, 0f)
            Double::class.java.isAssignableFrom(type) -> intent.getDoubleExtra(key, 0.0)
            String::class.java.isAssignableFrom(type) -> intent.getStringExtra(key)
            CharSequence::class.java.isAssignableFrom(type) -> intent.getCharSequenceExtra(key)
            Parcelable::class.java.isAssignableFrom(type) -> IntentCompat.getParcelableExtra(intent, key, Parcelable::class.java)
            // From API 33 the typed getter is used; older releases fall back to the untyped,
            // deprecated one.
            Serializable::class.java.isAssignableFrom(type) -> if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra(key, Serializable::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(key)
            }
            Bundle::class.java.isAssignableFrom(type) -> intent.getBundleExtra(key)
            BooleanArray::class.java.isAssignableFrom(type) -> intent.getBooleanArrayExtra(key)
            ByteArray::class.java.isAssignableFrom(type) -> intent.getByteArrayExtra(key)
            CharArray::class.java.isAssignableFrom(type) -> intent.getCharArrayExtra(key)
            DoubleArray::class.java.isAssignableFrom(type) -> intent.getDoubleArrayExtra(key)
            FloatArray::class.java.isAssignableFrom(type) -> intent.getFloatArrayExtra(key)
            IntArray::class.java.isAssignableFrom(type) -> intent.getIntArrayExtra(key)
            LongArray::class.java.isAssignableFrom(type) -> intent.getLongArrayExtra(key)
            ShortArray::class.java.isAssignableFrom(type) -> intent.getShortArrayExtra(key)
            else -> Errors.fail("Illegal value type $type for key \"$key\"")
        }
        // The non-null cast throws if the getter returned null or an object of another type.
        value as InteractionDialogConfig
    }

    /**
     * Set up in onCreate from the close-button and auto-dismiss flags. onClick is called by the
     * buttons and the overlay before they close, but not by touch-outside or back.
     */
    private val dismissHelper = ClickFeedback()

    enum class DisplayMode {
        DIALOG, SHEET
    }

    /**
     * Built on first use. That happens either when the entry animation ends with capture allowed,
     * or in animateOut's stop call.
     */
    private val particleSystem by lazy {
        createParticleSystem(this)
    }

    private var resultIntent: Intent? = null

    /**
     * The touch-outside listener is attached only for cancelable configs, and the overlay only for
     * full-screen ones. The content is filled after the layout so every view is set before the
     * first layout pass.
     */
    private fun setupViews() {
        setupLayout()

        if (config.isCancelable()) {
            findViewById<View>(ResourceIds.touchOutside).setOnClickListener {
                onCloseClicked()
            }
        }

        overlayView.visibility = if (config.isFullScreen) View.VISIBLE else View.GONE
        if (overlayView.isVisible) {
            // The listener is only attached while the overlay is visible, so a hidden overlay
            // never closes the dialog.
            overlayView.setOnClickListener {
                onOverlayClicked()
            }
        }

        showContent()
    }

    /**
     * Shows the config's image, title, message and buttons; a part the config leaves out stays
     * hidden. A button reports itself through the config's callback, then the dialog closes.
     */
    private fun showContent() {
        val image = ActivityCompat.requireViewById<ImageView>(this, ResourceIds.image)
        image.isVisible = config.image != null
        config.image?.let { image.setImageResource(it.resId) }
        ActivityCompat.requireViewById<TextView>(this, ResourceIds.title).apply { text = config.title }.isVisible = config.title != null
        ActivityCompat.requireViewById<TextView>(this, ResourceIds.message).apply { text = config.message }.isVisible = config.message != null
        showButton(ResourceIds.positiveButton, config.positiveButton, isPositive = true)
        showButton(ResourceIds.negativeButton, config.negativeButton, isPositive = false)
    }

    /**
     * The listener is attached even when the button is hidden, but a gone view receives no clicks.
     * On a click, the helper's feedback runs first, then the optional callback with the button's
     * side, then the exit animation.
     */
    private fun showButton(viewId: Int, button: InteractionDialogButton?, isPositive: Boolean) {
        val view = ActivityCompat.requireViewById<Button>(this, viewId)
        view.isVisible = button != null
        button?.let { view.setText(it.textResId) }
        view.setOnClickListener {
            dismissHelper.onClick()
            config.callback?.onButtonClicked(isPositive)
            animateOut()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Portrait is requested on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // Night mode and theme are set before super.onCreate so that the delegate and the inflated
        // views pick them up.
        delegate.setLocalNightMode(if (config.isDimBackground()) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        setTheme(config.styleResId)

        super.onCreate(savedInstanceState)

        // A null state means a fresh start, so recreating the activity, for example after a
        // configuration change, does not post a second shown event.
        if (savedInstanceState == null) {
            InteractionEvents.post(DialogShownEvent)
        }

        // A transparent window lets whatever is behind the activity show around the frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Sheets on API 26 and above ask for dark navigation bar icons.
        if (config.type == DisplayMode.SHEET && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.isAppearanceLightNavigationBars = true
        }

        dismissHelper.setup(
            config.hasCloseButton,
            config.isAutoDismiss
        )

        setupViews()
    }

    /**
     * Only configures the emitter; nothing is emitted until setPosition and burst are called.
     * checkNotNull throws if any of the three drawables cannot be loaded. Particles fly in all
     * directions at speeds of 2 to 5, live for 1500 ms and fade out.
     */
    private fun createParticleSystem(activity: InteractionDialog): ParticleSystem {
        val confettiColors = listOf(
            0xF05D72,
            0xFFE560,
            0xD1F7FF,
            0x5BB5CF
        )
        val coinDrawable = checkNotNull(
            ContextCompat.getDrawable(
                activity,
                DrawableIds.confettiCoin
            )
        )
        val freezeDrawable = checkNotNull(
            ContextCompat.getDrawable(
                activity,
                DrawableIds.confettiFreeze
            )
        )
        val emojiDrawable = checkNotNull(
            ContextCompat.getDrawable(
                activity,
                DrawableIds.confettiEmoji
            )
        )

        return konfettiView.build()
            .addColors(*confettiColors.toIntArray())
            .addShapes(
                Shape.Square,
                Shape.Circle,
                Shape.DrawableShape(coinDrawable),
                Shape.DrawableShape(freezeDrawable),
                Shape.DrawableShape(emojiDrawable)
            )
            .addSizes(
                Size(12, 6f),
                Size(10, 5f),
                Size(8, 4f)
            )
            .setDirection(0.0, 359.0)
            .setTimeToLive(1500L)
            .setFadeOutEnabled(true)
            .setSpeed(2f, 5f)
    }

    private fun onOverlayClicked() {
        dismissHelper.onClick()
        animateOut()
    }

    /**
     * Sets the frame's background, gravity, width or margins by display mode, then schedules the
     * entry animation for after the first layout. Only sheets get bottom padding for the
     * navigation bar.
     */
    private fun setupLayout() {
        if (config.type == DisplayMode.SHEET) {
            ViewPadding.applyInsets(dialogFrame) { view, insets, initialPadding ->
                applyInsetPadding(
                    view,
                    insets,
                    initialPadding
                )
            }
        }

        val backgroundId = when (config.type) {
            DisplayMode.DIALOG -> DrawableIds.dialogBackground
            DisplayMode.SHEET -> DrawableIds.sheetBackground
        }
        dialogFrame.background = checkNotNull(
            ContextCompat.getDrawable(
                this,
                backgroundId
            )
        )

        val frameLayoutParams = dialogFrame.layoutParams as FrameLayout.LayoutParams
        frameLayoutParams.gravity = when (config.type) {
            DisplayMode.DIALOG -> Gravity.CENTER
            DisplayMode.SHEET -> Gravity.BOTTOM
        }

        // Wide screens get a fixed-width frame centered horizontally instead of side margins.
        if (createWindowMetrics().width.dp > 600) {
            // For example, in an 800 dp wide window a sheet gets the fixed dialogWidth and gravity
            // BOTTOM or CENTER_HORIZONTAL.
            frameLayoutParams.width = resources.getDimensionPixelSize(DimenIds.dialogWidth)
            frameLayoutParams.gravity = frameLayoutParams.gravity or Gravity.CENTER_HORIZONTAL
        } else {
            // A narrow dialog keeps 24 dp on each side, such as 66 px at density 2.75, while a
            // sheet spans the full width.
            val marginPx = when (config.type) {
                DisplayMode.DIALOG -> {
                    // The conversion uses the system display metrics, not this activity's
                    // resources.
                    TypedValueCompat.dpToPx(24f, Resources.getSystem().displayMetrics).roundToInt()
                }
                DisplayMode.SHEET -> {
                    0
                }
            }
            frameLayoutParams.setMarginEnd(marginPx)
            frameLayoutParams.setMarginStart(marginPx)
        }

        // Assigning the params back makes the changed gravity, width and margins take effect.
        dialogFrame.layoutParams = frameLayoutParams

        val content = ActivityCompat.requireViewById<View>(this, android.R.id.content)
        // The first child of the content frame is the layout's root, so the springs move the whole
        // layout, not just the frame.
        val contentChild: View = (content as ViewGroup).getChildAt(0)
        // Waits for layout so dialogFrame.height is measured. The listener removes itself first,
        // so the animation starts only once.
        contentChild.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                contentChild.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val animatorController = with(contentChild) {
                    when (config.type) {
                        DisplayMode.SHEET -> {
                            // The sheet starts one frame height below its place and springs back
                            // to 0; for example, a 900 px frame starts at a translationY of 900.
                            translationY = dialogFrame.height.toFloat()
                            spring(DynamicAnimation.TRANSLATION_Y).apply { spring.setFinalPosition(0f) }
                        }
                        DisplayMode.DIALOG -> {
                            alpha = 0f
                            spring(DynamicAnimation.ALPHA).apply { spring.setFinalPosition(1f) }
                        }
                    }
                }
                animatorController.cancel()
                animatorController.doOnEnd {
                    if (config.isAllowCapture) {
                        particleSystem.setPosition(-50f, contentChild.width + 50f, -150f, -150f).burst(400)
                    }
                }.start()
            }
        })
    }

    override fun applyEdgeToEdge() {
        // Uses the same dark style with a transparent scrim for both the status bar and the
        // navigation bar.
        val systemBarStyle = SystemBarStyle.dark(Color.TRANSPARENT)
        enableEdgeToEdge(systemBarStyle, systemBarStyle)
    }

    /**
     * Unlike the overlay and the buttons, this path skips dismissHelper.onClick.
     */
    private fun onCloseClicked() {
        animateOut()
    }

    private fun animateOut() {
        // Stops any running confetti before the exit animation.
        particleSystem.stop()
        val animatorController = when (config.type) {
            DisplayMode.SHEET -> {
                // The target is the frame height, so the sheet springs back down to where the
                // entry animation started it.
                val currentYPos = dialogFrame.height.toFloat()
                val contentChild: View = (ActivityCompat.requireViewById<View>(
                    this,
                    android.R.id.content
                ) as ViewGroup).getChildAt(0)
                contentChild.spring(DynamicAnimation.TRANSLATION_Y).apply { spring.setFinalPosition(currentYPos) }
            }
            DisplayMode.DIALOG -> {
                val contentChild: View = (ActivityCompat.requireViewById<View>(
                    this,
                    android.R.id.content
                ) as ViewGroup).getChildAt(0)
                contentChild.spring(DynamicAnimation.ALPHA).apply { spring.setFinalPosition(0f) }
            }
        }
        // The activity finishes only when the exit spring ends, so the exit animation stays
        // visible. A second close adds another end action, which finds it already finishing.
        animatorController.doOnEnd { if (!isFinishing) finish() }.start()
    }

    /**
     * Every finish reports RESULT_OK and posts the closed event, whichever path triggered it.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK, resultIntent)
        InteractionEvents.post(DialogClosedEvent)
        super.finish()
    }

    /**
     * Back always plays the exit animation and closes, whether or not the config is cancelable.
     */
    override fun onBackPressed() {
        animateOut()
    }

    private fun applyInsetPadding(
        v: View,
        insets: WindowInsetsCompat,
        initialPadding: InitialPadding
    ) {
        val systemNavigationBarInset = insets.getInsets(
            WindowInsetsCompat.Type.navigationBars()
        )
        // The padding is built from the initial padding rather than the current one, so repeated
        // inset dispatches do not add up. For example, 16 px plus a 48 px navigation bar gives 64
        // px.
        val paddingBottom = initialPadding.bottom + systemNavigationBarInset.bottom
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, paddingBottom)
    }

    companion object {
        private const val EXTRA_CONFIG = "com.zenrolio.foundation.android.userinteraction.EXTRA_CONFIG"

        /**
         * Opens the dialog with the config that it reads back from the intent's EXTRA_CONFIG.
         */
        fun launch(activity: Activity, config: InteractionDialogConfig) {
            // The putExtra overload is chosen by the config's static type. It must match the
            // Parcelable or Serializable branch that the config reader takes.
            activity.startActivity(Intent(activity, InteractionDialog::class.java).putExtra(EXTRA_CONFIG, config))
        }
    }
}
