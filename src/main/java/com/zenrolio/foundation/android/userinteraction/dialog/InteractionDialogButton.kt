/*
 * Holds one button's label as a string resource id, parcelable so InteractionDialogConfig can
 * carry it inside its own parcel.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class InteractionDialogButton(
    @StringRes
    val textResId: Int,
) : Parcelable
