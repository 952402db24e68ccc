/*
 * Wraps a MaterialButton in a FrameLayout and lays a centred, indeterminate
 * CircularProgressIndicator over it. The state property switches between plain text, text with an
 * icon, and a spinner-only look. Most public properties forward straight to the inner button. Text
 * and icon are also kept in fields, so they can be shown again when the state leaves PROGRESS. The
 * init block reads the RedistButton styleable attributes, then runs configureButton,
 * configureProgress and applyState in that order, so the XML sizes and the state's end padding
 * take effect last. Whether the inner button is clickable is worked out again from isEnabled and
 * state wherever either of them changes.
 */
package com.zenrolio.foundation.android.components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.FrameLayout
import animations.spring
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePaddingRelative
import androidx.dynamicanimation.animation.DynamicAnimation
import com.zenrolio.foundation.android.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import app.theme.resolveColorStateList

class RedistButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * In the layout editor preview, the child views get a context wrapped in a dedicated style so
     * that the Material widgets can be built there.
     */
    private val button =
        if (isInEditMode) {
            MaterialButton(ContextThemeWrapper(context, R.style.RedistButtonEditModeTheme))
        } else {
            MaterialButton(context)
        }
    private val progressIndicator =
        if (isInEditMode) {
            CircularProgressIndicator(
                ContextThemeWrapper(context, R.style.RedistButtonEditModeTheme)
            )
        } else {
            CircularProgressIndicator(context)
        }
    /**
     * 12dp, converted with the system display metrics rather than the context's; at density 2 this
     * is 24px.
     */
    private val horizontalPadding =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12f,
            Resources.getSystem().displayMetrics
        ).roundToInt()
    /**
     * Loaded on first use; checkNotNull throws IllegalStateException if the drawable cannot be
     * resolved.
     */
    private val defaultIcon by lazy {
        checkNotNull(ContextCompat.getDrawable(context, R.drawable.ic_redist_button_default))
    }
    private val defaultCornerRadius =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            Resources.getSystem().displayMetrics
        ).roundToInt()
    /**
     * 48dp, which is also the fallback for the XML minHeight that sizes the spinner.
     */
    private val defaultMinHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        48f,
        Resources.getSystem().displayMetrics
    ).roundToInt()
    /**
     * Reads and writes the inner button's tint; setGradientColors clears it so the gradient shows
     * untinted.
     */
    var backgroundTint: ColorStateList?
        get() = button.backgroundTintList
        set(value) {
            button.backgroundTintList = value
        }
    /**
     * The font and textStyle setters both apply the pair to the button, so setting either one
     * keeps the other.
     */
    var font: Typeface? = null
        set(value) {
            field = value
            button.setTypeface(font, textStyle)
        }
    /**
     * Stored even outside TEXT_WITH_ICON; applyState puts it on the button when that state is
     * entered.
     */
    var icon: Drawable? = defaultIcon
        set(value) {
            field = value
            if (state == State.TEXT_WITH_ICON) {
                button.icon = field
            }
        }
    var iconColor: ColorStateList
        get() = button.iconTint!!
        set(value) {
            button.iconTint = value
        }
    var iconSize: Int
        get() = button.iconSize
        set(value) {
            button.iconSize = value
        }
    /**
     * The getter returns only the first colour of the indicator's colour array.
     */
    var progressIndicatorColor: Int
        get() = progressIndicator.indicatorColor.first()
        set(value) {
            progressIndicator.setIndicatorColor(value)
        }
    /**
     * Falls back to the theme's redistButtonRippleColor when the button has none;
     * setGradientColors relies on this for its ripple.
     */
    var rippleColor: ColorStateList?
        get() {
            return button.rippleColor ?: context.resolveColorStateList(R.attr.redistButtonRippleColor)
        }
        set(value) {
            button.rippleColor = value
        }
    /**
     * Every assignment runs applyState, even one that sets the current value again.
     */
    var state: State by Delegates.observable(
        State.TEXT
    ) { _, _, value ->
        applyState(value)
    }
    /**
     * Always stored, but shown only outside PROGRESS; applyState shows it again when the state
     * leaves PROGRESS.
     */
    var text: CharSequence = ""
        set(value) {
            field = value
            if (state != State.PROGRESS) {
                button.text = field
            }
        }
    var textColor: ColorStateList
        get() = button.textColors
        set(value) {
            button.setTextColor(value)
        }
    /**
     * Both reported and set in pixels.
     */
    var textSize: Float
        get() = button.textSize
        set(value) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }
    var textStyle: Int = 0
        set(value) {
            field = value
            button.setTypeface(
                font,
                textStyle
            )
        }

    /**
     * Private and assigned only in init; configureButton, configureProgress and setGradientColors
     * read them when they build the views.
     */
    private var cornerRadius: Int = 0
    private var minHeight: Int = 0
    private var verticalPadding: Int = 0

    init {
        cornerRadius = defaultCornerRadius
        minHeight = defaultMinHeight
        verticalPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            Resources.getSystem().displayMetrics
        ).roundToInt()
        addView(button)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.RedistButton)
        // Without a tint the background colour is used
        backgroundTint = if (attributes.hasValue(R.styleable.RedistButton_backgroundTint)) {
            ColorStateList.valueOf(attributes.getColor(R.styleable.RedistButton_backgroundTint, Color.WHITE))
        } else {
            ColorStateList.valueOf(attributes.getColor(R.styleable.RedistButton_backgroundColor, Color.DKGRAY))
        }
        // Defaults to white, and also feeds the icon tint and the spinner colour when those
        // attributes are not set.
        textColor = ColorStateList.valueOf(attributes.getColor(R.styleable.RedistButton_android_textColor, Color.WHITE))
        // Without a tint the icon follows the text colour.
        iconColor = if (attributes.hasValue(R.styleable.RedistButton_iconTint)) {
            ColorStateList.valueOf(attributes.getColor(R.styleable.RedistButton_iconTint, Color.WHITE))
        } else {
            textColor
        }
        rippleColor = attributes.getColorStateList(R.styleable.RedistButton_rippleColor)
        text = attributes.getString(R.styleable.RedistButton_android_text) ?: ""
        button.isAllCaps = attributes.getBoolean(R.styleable.RedistButton_android_textAllCaps, false)
        textSize = attributes.getDimensionPixelSize(R.styleable.RedistButton_android_textSize, -1).toFloat()
        // On API 26 and above, getFont is tried first. If that is unavailable or gives null, a
        // font resource id is loaded through ResourcesCompat. A plain family name such as
        // "sans-serif-medium" goes to Typeface.create, and Typeface.DEFAULT is used when nothing
        // is set.
        val font = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                attributes.getFont(R.styleable.RedistButton_android_fontFamily)
            }

            else -> {
                null
            }
        } ?: when (val id = attributes.getResourceId(R.styleable.RedistButton_android_fontFamily, -1)) {
            -1 -> {
                when (val family = attributes.getString(R.styleable.RedistButton_android_fontFamily) ?: "") {
                    "" -> Typeface.DEFAULT
                    else -> Typeface.create(family, Typeface.NORMAL)
                }
            }

            else -> {
                checkNotNull(ResourcesCompat.getFont(context, id))
            }
        }
        // textStyle is set before font, so the font assignment that follows applies both together.
        textStyle = attributes.getInt(R.styleable.RedistButton_android_textStyle, Typeface.NORMAL)
        this.font = font
        // Unknown values fall back to TEXT; setting state also adds the progress indicator, which
        // is sized again below once the XML minHeight is read.
        state = State.fromValue(
            attributes.getInt(R.styleable.RedistButton_state, State.TEXT.value)
        )
        // Set after state, so the XML icon or the default icon is shown at once if the state is
        // TEXT_WITH_ICON.
        icon = attributes.getDrawable(R.styleable.RedistButton_icon) ?: defaultIcon
        iconSize = attributes.getDimensionPixelSize(R.styleable.RedistButton_iconSize, 0)
        // Goes through the overridden setEnabled, so a disabled button starts fading to half
        // alpha.
        isEnabled = attributes.getBoolean(R.styleable.RedistButton_android_enabled, true)
        progressIndicatorColor = attributes.getColor(
            R.styleable.RedistButton_progressIndicatorColor,
            textColor.defaultColor
        )
        cornerRadius = attributes.getDimensionPixelSize(
            R.styleable.RedistButton_cornerRadius,
            defaultCornerRadius
        )
        minHeight = attributes.getDimensionPixelSize(
            R.styleable.RedistButton_android_minHeight,
            defaultMinHeight
        )
        verticalPadding = attributes.getDimensionPixelSize(
            R.styleable.RedistButton_verticalPadding,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                Resources.getSystem().displayMetrics
            ).roundToInt()
        )
        // gradientColors names an integer array resource. gradientOrientation is an index into
        // GradientDrawable.Orientation, TL_BR by default. The array needs at least two colours, or
        // setGradientColors throws.
        attributes.getResourceId(R.styleable.RedistButton_gradientColors, -1).let {
            if (it != -1) {
                val colors = attributes.resources.getIntArray(it)
                setGradientColors(
                    GradientDrawable.Orientation.entries[attributes.getInteger(
                        R.styleable.RedistButton_gradientOrientation,
                        GradientDrawable.Orientation.TL_BR.ordinal
                    )],
                    *colors
                )
            }
        }
        attributes.recycle()
        configureButton()
        // The spinner takes the XML minHeight, and the state's end padding is put back after
        // configureButton reset it.
        configureProgress()
        applyState(state)
    }

    /**
     * Applies the fixed look: corners from cornerRadius, no elevation, insets or state animator,
     * one ellipsized line, and the icon at the start of the text. Its symmetric padding overwrites
     * any end padding that applyState set earlier.
     */
    private fun configureButton(): MaterialButton {
        return button.apply {
            cornerRadius = this@RedistButton.cornerRadius
            elevation = 0f
            insetTop = 0
            insetBottom = 0
            letterSpacing = 0f
            iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
            ellipsize = TextUtils.TruncateAt.END
            setLines(1)
            stateListAnimator = null
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            minHeight = this@RedistButton.minHeight
        }
    }

    /**
     * The spinner diameter is minHeight minus 14dp on each side. With the default 48dp that is
     * 20dp, for example 96 - 56 = 40px at density 2. It also applies the stored
     * progressIndicatorColor again.
     */
    private fun configureProgress(): CircularProgressIndicator {
        return progressIndicator.apply {
            indicatorSize = this@RedistButton.minHeight.minus(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    14f,
                    Resources.getSystem().displayMetrics
                ).roundToInt().times(2)
            )
            isIndeterminate = true
            trackCornerRadius = 50
            trackThickness = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                Resources.getSystem().displayMetrics
            ).roundToInt()
            setIndicatorColor(progressIndicatorColor)
        }
    }

    /**
     * Shows the spinner and hides the text only in PROGRESS, shows the icon only in
     * TEXT_WITH_ICON, and blocks clicks during PROGRESS.
     */
    private fun applyState(value: State) {
        progressIndicator.isVisible = value == State.PROGRESS
        button.icon = if (value == State.TEXT_WITH_ICON) {
            icon
        } else {
            null
        }
        button.text = if (value != State.PROGRESS) {
            text
        } else {
            null
        }
        button.isClickable = isEnabled && value != State.PROGRESS
        // TEXT_WITH_ICON adds 8dp to the end padding: 12dp + 8dp = 20dp, which is 60px at density
        // 3.
        button.updatePaddingRelative(
            end = horizontalPadding + if (value == State.TEXT_WITH_ICON) {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    Resources.getSystem().displayMetrics
                ).roundToInt()
            } else {
                0
            }
        )
        // Only the first call adds the spinner, which is the first state assignment in init. It is
        // centred over the button and sized from whatever minHeight holds at that moment.
        if (progressIndicator.parent == null) {
            addView(
                progressIndicator,
                generateDefaultLayoutParams().apply {
                    gravity = Gravity.CENTER
                }
            )
            configureProgress()
        }
    }

    /**
     * Replaces the button background with a ripple over a rounded gradient that uses the stored
     * cornerRadius; at least two colours are required.
     */
    fun setGradientColors(
        orientation: GradientDrawable.Orientation,
        vararg colors: Int
    ) {
        require(colors.count() > 1)
        val cornerRadius = cornerRadius.toFloat()
        button.background = RippleDrawable(
            rippleColor!!,
            GradientDrawable(
                orientation,
                colors
            ).apply {
                this.cornerRadius = cornerRadius
            },
            ShapeDrawable(
                RoundRectShape(
                    floatArrayOf(
                        cornerRadius,
                        cornerRadius,
                        cornerRadius,
                        cornerRadius,
                        cornerRadius,
                        cornerRadius,
                        cornerRadius,
                        cornerRadius
                    ),
                    null,
                    null
                )
            ).apply {
                // The ShapeDrawable is the ripple mask, built from eight radii (an x and a y for
                // each corner) so the ripple stays inside the rounded shape; only its opacity
                // matters, so a plain white tint is used.
                setTint(Color.WHITE)
            }
        )
        // Clearing the tint keeps it from recolouring the gradient.
        button.backgroundTintList = null
    }

    /**
     * Springs the alpha to 1 when enabled and to 0.5 when disabled, then works out clickability
     * the same way applyState does.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        spring(DynamicAnimation.ALPHA).animateToFinalPosition(
            if (enabled) {
                1f
            } else {
                0.5f
            }
        )
        button.isClickable = enabled && state != State.PROGRESS
    }

    /**
     * The listener is attached to the inner button but receives this RedistButton as the clicked
     * view.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        button.setOnClickListener {
            listener?.onClick(this)
        }
        // The listener makes the button clickable; enabled state and PROGRESS decide it again.
        button.isClickable = isEnabled && state != State.PROGRESS
    }

    /**
     * value is the integer form that the XML state attribute uses.
     */
    enum class State(val value: Int) {
        TEXT(0),
        TEXT_WITH_ICON(1),
        PROGRESS(2);

        companion object {
            fun fromValue(value: Int) = entries.find {
                it.value == value
            } ?: TEXT
        }
    }
}
