/*
 * Renders a compact upgrade banner in which an icon and a wrapped description are painted straight
 * onto the canvas, while a single-line MaterialButton is the only child view. onMeasure sets the
 * state that onDraw reads: it measures the button, decides whether the icon is shown and builds
 * the StaticLayout kept in textLayout, sizing the text to leave room for the button. onLayout pins
 * the button to the end edge, and onDraw places the icon and text from the same state, mirroring
 * them for right-to-left layouts. setColors runs at construction and from setDarkTheme, and
 * resolves colors against a light or night configuration picked by the caller rather than by the
 * system.
 */
package com.zenrolio.foundation.advertising.inhouse.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.withTranslation
import androidx.core.util.TypedValueCompat
import androidx.core.view.updatePadding
import appearance.ThemeConfig
import com.zenrolio.foundation.advertising.inhouse.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import kotlin.math.roundToInt
import typeface.FontWeight
import typeface.createTypeface
import views.ThemeableView

@SuppressLint("ViewConstructor")
class InHouseUpgradeView(
    context: Context,
    private val config: ThemeConfig,
    dark: Boolean,
) : ViewGroup(context), ThemeableView {

    /**
     * Stays null until the first measure pass, and onDraw draws nothing while it is null.
     */
    private var textLayout: StaticLayout? = null

    /**
     * Written by onMeasure and read by onDraw; when false the text starts at the start padding
     * instead of after the icon.
     */
    private var showIcon = true

    /**
     * These pixel sizes come from the system display metrics, not from the metrics of the view's
     * context.
     */
    private val verticalPadding =
        TypedValueCompat.dpToPx(8f, Resources.getSystem().displayMetrics).roundToInt()

    private val horizontalPadding =
        TypedValueCompat.dpToPx(12f, Resources.getSystem().displayMetrics).roundToInt()

    private val iconSize =
        TypedValueCompat.dpToPx(28f, Resources.getSystem().displayMetrics).roundToInt()

    /**
     * Button font bounds in sp: measureButton starts at the max and drops to the min only once the
     * text still does not fit without the icon.
     */
    private val buttonMinTextSize =
        12.0f

    private val buttonMaxTextSize =
        13.0f

    /**
     * Rounded to a whole pixel before it becomes the paint size.
     */
    private val textSize: Float =
        TypedValueCompat.spToPx(14f, Resources.getSystem().displayMetrics).roundToInt().toFloat()

    /**
     * onMeasure first tries layouts of up to textMaxLines with no ellipsis, then ellipsized
     * layouts from textMaxLines down to textMinLines.
     */
    private val textMaxLines =
        5

    private val textMinLines =
        2

    val button: MaterialButton =
        MaterialButton(
            context,
            null,
            R.style.Widget_MaterialComponents_Button,
        ).apply {
            setText(R.string.localization_upgrade_short)

            letterSpacing = 0f

            setLines(1)

            // Auto-sizing is off, so the sp size set by measureButton is the one that gets
            // measured.
            setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)

            setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonMaxTextSize)

            // Zero insets and a zero minHeight let the button shrink to the height limit that
            // measureButton passes.
            insetTop = 0

            insetBottom = 0

            updatePadding(
                left = TypedValueCompat.dpToPx(8f, Resources.getSystem().displayMetrics).roundToInt(),
                top = TypedValueCompat.dpToPx(6f, Resources.getSystem().displayMetrics).roundToInt(),
                right = TypedValueCompat.dpToPx(8f, Resources.getSystem().displayMetrics).roundToInt(),
                bottom = TypedValueCompat.dpToPx(6f, Resources.getSystem().displayMetrics).roundToInt(),
            )

            minHeight = 0

            typeface =
                createTypeface(
                    context,
                    Typeface.create(
                        "sans-serif-medium",
                        Typeface.NORMAL,
                    ),
                    FontWeight.MEDIUM.weight,
                )
        }

    /**
     * Resolved once from the view's own context, so setColors never reloads it; checkNotNull
     * throws if the resource yields no drawable.
     */
    private val icon =
        checkNotNull(ContextCompat.getDrawable(context, config.iconId))

    private val text =
        context.getString(R.string.localization_upgrade_ad_description)

    private val textPaint =
        TextPaint().apply {
            isAntiAlias = true

            textSize = this@InHouseUpgradeView.textSize

            typeface =
                createTypeface(
                    context,
                    Typeface.create(
                        "sans-serif-medium",
                        Typeface.NORMAL,
                    ),
                    FontWeight.MEDIUM.weight,
                )
        }

    init {
        addView(button)

        // Has to run after the button exists, because setColors styles it.
        setColors(dark)
    }

    /**
     * Under the themeable contract, this view is itself the exposed view.
     */
    override val view: View
        get() = this

    /**
     * Builds the description block at a fixed width with no extra line spacing and no font
     * padding, so layout.height covers only the lines and onMeasure can compare it with the
     * available height. Text direction follows the view's layout direction, and END truncation is
     * applied only when ellipsize is true.
     */
    private fun buildTextLayout(
        width: Int,
        maxLines: Int,
        ellipsize: Boolean,
    ): StaticLayout =
        StaticLayout.Builder
            .obtain(
                text,
                0,
                text.length,
                textPaint,
                width,
            )
            .setAlignment(
                Layout.Alignment.ALIGN_NORMAL,
            )
            .setLineSpacing(
                0.0f,
                1.0f,
            )
            .setIncludePad(false)
            .setTextDirection(
                if (layoutDirection ==
                    LAYOUT_DIRECTION_RTL) TextDirectionHeuristics.RTL else TextDirectionHeuristics.LTR,
            )
            .setEllipsize(
                if (ellipsize) {
                    TextUtils.TruncateAt.END
                } else {
                    null
                },
            )
            .setMaxLines(maxLines)
            .build()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val layout =
            textLayout ?: return

        // Centers the text block vertically; for example, a height of 120 and a 72px layout give a
        // top of 24.
        val top =
            (
                height -
                    layout.height
            ) / 2.0f

        if (showIcon) {
            // In RTL the icon sits on the right, horizontalPadding in from the edge.
            val iconLeft =
                if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                    width -
                        iconSize -
                        horizontalPadding
                } else {
                    horizontalPadding
                }

            val iconTop =
                (height - iconSize) / 2

            val iconRight =
                iconLeft + iconSize

            icon.setBounds(
                iconLeft,
                iconTop,
                iconRight,
                iconTop + iconSize,
            )

            icon.draw(canvas)

            // The layout's width is the width it was built with, so in RTL subtracting it puts the
            // block's right edge one padding left of the icon.
            val textX =
                if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                    (iconLeft - horizontalPadding)
                        .toFloat() -
                        layout.width
                } else {
                    (iconRight + horizontalPadding)
                        .toFloat()
                }

            canvas.withTranslation(textX, top) {
                layout.draw(this)
            }
        } else {
            val textX =
                if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                    // Without the icon the block starts at the start padding, which is the right
                    // side in RTL.
                    width
                        .toFloat() -
                        horizontalPadding -
                        layout.width
                } else {
                    horizontalPadding
                        .toFloat()
                }

            canvas.withTranslation(textX, top) {
                layout.draw(this)
            }
        }
    }

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        val width =
            right - left

        val height =
            bottom - top

        // The button sits at the end edge: the left side in RTL and the right side otherwise.
        val buttonLeft =
            if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                horizontalPadding
            } else {
                width -
                    horizontalPadding -
                    button.measuredWidth
            }

        val buttonTop =
            (
                height -
                    button.measuredHeight
            ) / 2

        // The bottom mirrors the top margin, so with odd slack (height 49, button 30: top 9,
        // bottom 40) the button gets one pixel more than its measured height.
        button.layout(
            buttonLeft,
            buttonTop,
            buttonLeft + button.measuredWidth,
            height - buttonTop,
        )
    }

    /**
     * Re-measures the button at the given sp size, bounded by the full width and by the height
     * minus vertical padding on both sides.
     */
    private fun measureButton(
        width: Int,
        height: Int,
        textSize: Float,
    ) {
        button.setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            textSize,
        )

        button.measure(
            MeasureSpec.makeMeasureSpec(
                width,
                MeasureSpec.AT_MOST,
            ),
            MeasureSpec.makeMeasureSpec(
                height - (verticalPadding * 2),
                MeasureSpec.AT_MOST,
            ),
        )
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        // super sets this view's measured size from the specs; the rest only prepares the button
        // and the text layout for onLayout and onDraw.
        super.onMeasure(
            widthMeasureSpec,
            heightMeasureSpec,
        )

        val width =
            MeasureSpec.getSize(widthMeasureSpec)

        val height =
            MeasureSpec.getSize(heightMeasureSpec)

        // The text block must fit within this height; for example, a height of 120 with padding 16
        // leaves 88.
        val availableHeight =
            height - (verticalPadding * 2)

        // Each pass starts again from the fullest layout, because an earlier pass may have hidden
        // the icon or shrunk the button.
        showIcon =
            true

        button.setText(R.string.localization_upgrade_short)

        // The button is measured first because the text width depends on its measuredWidth. With
        // the icon, four paddings are subtracted (start, icon to text, text to button, end), so a
        // width of 400, icon 56, button 120 and padding 24 leave 128 for the text.
        measureButton(
            width = width,
            height = height,
            textSize = buttonMaxTextSize,
        )

        // Try progressively more compact layouts until the text fits vertically.
        textLayout =
            buildTextLayout(
                width =
                    width -
                        iconSize -
                        button.measuredWidth -
                        (horizontalPadding * 4),
                maxLines = textMaxLines,
                ellipsize = false,
            )

        if (textLayout!!.height <= availableHeight) {
            return
        }

        // The second stage drops the icon, which frees the icon's width and one padding for the
        // text.
        showIcon = false

        textLayout =
            buildTextLayout(
                width =
                    width -
                        button.measuredWidth -
                        (horizontalPadding * 3),
                maxLines = textMaxLines,
                ellipsize = false,
            )

        if (textLayout!!.height <= availableHeight) {
            return
        }

        // The third stage shrinks the button font to the minimum, and the text area gains whatever
        // width the button loses.
        measureButton(
            width = width,
            height = height,
            textSize = buttonMinTextSize,
        )

        textLayout =
            buildTextLayout(
                width =
                    width -
                        button.measuredWidth -
                        (horizontalPadding * 3),
                maxLines = textMaxLines,
                ellipsize = false,
            )

        if (textLayout!!.height <= availableHeight) {
            return
        }

        // The last stage ellipsizes with one line fewer each time and keeps the first count that
        // fits; if even textMinLines does not fit, the two-line layout from the final iteration
        // stays in textLayout.
        for (maxLines in
            textMaxLines downTo
            textMinLines) {
            textLayout =
                buildTextLayout(
                    width =
                        width -
                            button.measuredWidth -
                            (horizontalPadding * 3),
                    maxLines = maxLines,
                    ellipsize = true,
                )

            if (textLayout!!.height <= availableHeight) {
                break
            }
        }
    }

    private fun setColors(dark: Boolean) {
        val uiMode =
            if (dark) {
                Configuration.UI_MODE_NIGHT_YES
            } else {
                Configuration.UI_MODE_NIGHT_NO
            }

        val configuration =
            Configuration(
                context.resources.configuration,
            ).apply {
                // Clearing UI_MODE_NIGHT_MASK and then OR-ing keeps the UI mode type bits and sets
                // exactly one night value.
                this.uiMode =
                    (this.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                        uiMode
            }

        // Shadows the view's context, so every lookup below resolves its night or non-night
        // resources from the dark flag instead of the system setting.
        val context =
            context.createConfigurationContext(configuration)

        background =
            checkNotNull(
                ContextCompat.getDrawable(
                    context,
                    config.backgroundId,
                ),
            )

        button.setTextColor(
            ContextCompat.getColor(
                context,
                config.buttonTextColorId,
            ),
        )

        // A new shape drawable with 4dp corners, filled from a color state list so its fill can
        // differ by button state.
        button.background =
            MaterialShapeDrawable(
                ShapeAppearanceModel
                    .builder()
                    .setAllCornerSizes(
                        TypedValueCompat.dpToPx(4f, Resources.getSystem().displayMetrics)
                            .roundToInt()
                            .toFloat(),
                    )
                    .build(),
            ).apply {
                setFillColor(
                    checkNotNull(
                        ContextCompat.getColorStateList(
                            context,
                            config.buttonBackgroundColorId,
                        ),
                    ),
                )
            }

        // Only the paint color changes here; the text picks it up the next time it is drawn.
        textPaint.color =
            ContextCompat.getColor(
                context,
                config.textColorId,
            )
    }

    /**
     * Runs the same resolution as construction, with the new mode.
     */
    override fun setDarkTheme(dark: Boolean) =
        setColors(dark)
}
