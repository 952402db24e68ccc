/*
 * Parcelable stage holding only a title resource id, used for the input-option entries.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import kotlinx.parcelize.Parcelize

@Parcelize
internal class InputStage(override val stageTitleRes: Int) : TitledStage(stageTitleRes)
