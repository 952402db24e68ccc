/*
 * Describes one interaction dialog as a parcelable value: its texts, optional image and buttons,
 * display flags, style resource, display mode, callback and extras. Instances come only from the
 * companion's create, because the constructor is private; create supplies a default for every
 * argument. Parcelize writes every constructor property, private ones included, so a config can be
 * put into a Bundle and rebuilt from it. The private flags are read through accessor functions.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.os.Bundle
import android.os.Parcelable
import callback.DialogCallback
import com.zenrolio.foundation.android.userinteraction.R
import kotlinx.parcelize.Parcelize

/**
 * Built through create. Fields parcel automatically, so callback and extras must themselves be
 * parcelable.
 */
@Parcelize
class InteractionDialogConfig private constructor(
    val title: CharSequence?,
    val message: CharSequence?,
    val image: InteractionDialogImage?,
    val positiveButton: InteractionDialogButton?,
    val negativeButton: InteractionDialogButton?,
    private val isCancelable: Boolean,
    val isFullScreen: Boolean,
    private val isDimBackground: Boolean,
    val hasCloseButton: Boolean,
    val isAutoDismiss: Boolean,
    val isAllowCapture: Boolean,
    val styleResId: Int,
    val type: InteractionDialog.DisplayMode,
    val callback: DialogCallback?,
    private val extras: Bundle?,
) : Parcelable {
    /**
     * The backing property is private, so this function is the only way to read the cancel flag
     * from outside the class; it returns whatever was passed to create, which defaults to true.
     */
    fun isCancelable(): Boolean = isCancelable

    /**
     * Read-only accessor for the private dim-background flag, following the same pattern as
     * isCancelable.
     */
    fun isDimBackground(): Boolean = isDimBackground

    /**
     * The only way to build a config. Each argument is passed positionally to the constructor in
     * the same order, so reordering or adding parameters here means updating the constructor call
     * to match.
     */
    companion object {
        /**
         * A part left out is not shown. By default a centred dialog over a dimming overlay that
         * closes on a tap outside.
         */
        fun create(
            title: CharSequence? = null,
            message: CharSequence? = null,
            image: InteractionDialogImage? = null,
            positiveButton: InteractionDialogButton? = null,
            negativeButton: InteractionDialogButton? = null,
            isCancelable: Boolean = true,
            isFullScreen: Boolean = true,
            isDimBackground: Boolean = false,
            hasCloseButton: Boolean = false,
            isAutoDismiss: Boolean = false,
            isAllowCapture: Boolean = false,
            styleResId: Int = R.style.Theme_Redist_InteractionDialog,
            type: InteractionDialog.DisplayMode = InteractionDialog.DisplayMode.DIALOG,
            callback: DialogCallback? = null,
            extras: Bundle? = null,
        ) = InteractionDialogConfig(
            title, message, image, positiveButton, negativeButton, isCancelable, isFullScreen, isDimBackground,
            hasCloseButton, isAutoDismiss, isAllowCapture, styleResId, type, callback, extras,
        )
    }
}
