/*
 * Radio button that, on creation, replaces its button tint with a two-state list. The checked
 * color comes from a theme attribute, and the unchecked color comes from a fixed color resource.
 * The generated overloads let it be inflated from XML, with the theme's radio button style as the
 * default.
 */
package com.zenrolio.foundation.android.userinteraction.component

import interaction.AttrIds
import interaction.ColorIds

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat

import app.theme.resolveAttributeData

import androidx.appcompat.widget.AppCompatRadioButton

class RadioButtonRedist @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.radioButtonStyle
) : AppCompatRadioButton(context, attrs, defStyleAttr) {
    init {
        // Entries are matched in order and the first match wins, so a checked button takes the
        // checked color even when it is disabled.
        CompoundButtonCompat.setButtonTintList(
            this,
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_enabled)
                ), intArrayOf(
                    context.resolveAttributeData(AttrIds.radioButtonCheckedColor),
                    ContextCompat.getColor(context, ColorIds.radioButtonUncheckedColor)
                )
            )
        )
    }
}
