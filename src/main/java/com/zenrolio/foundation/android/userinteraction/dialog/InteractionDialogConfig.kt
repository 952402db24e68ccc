package com.zenrolio.foundation.android.userinteraction.dialog

import android.os.Bundle
import android.os.Parcelable
import callback.DialogCallback
import kotlinx.parcelize.Parcelize

/**
 * Private constructor leaves no public way to build this here. Fields parcel automatically, so
 * callback and extras must themselves be parcelable.
 */
@Parcelize
class InteractionDialogConfig private constructor(
    private val title: CharSequence?,
    private val message: CharSequence?,
    private val image: InteractionDialogImage?,
    private val positiveButton: InteractionDialogButton?,
    private val negativeButton: InteractionDialogButton?,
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
     * Exposes the private cancelable flag through a method instead of a property getter.
     */
    fun isCancelable(): Boolean = isCancelable

    fun isDimBackground(): Boolean = isDimBackground
}
