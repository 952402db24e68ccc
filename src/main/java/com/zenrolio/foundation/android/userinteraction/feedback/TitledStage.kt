/*
 * Sealed parcelable base, so every stage kind is declared in this package and exposes a title
 * resource id.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import android.os.Parcelable

sealed class TitledStage(open val stageTitleRes: Int) : Parcelable
