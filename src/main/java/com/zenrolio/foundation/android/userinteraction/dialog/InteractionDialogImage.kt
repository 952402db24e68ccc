/*
 * Holds a dialog image as a drawable resource id, parcelable so InteractionDialogConfig can carry
 * it inside its own parcel.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class InteractionDialogImage(
    @DrawableRes
    val resId: Int,
) : Parcelable
