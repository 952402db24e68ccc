/*
 * Parcelable stage variant that holds only a title resource id.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import kotlinx.parcelize.Parcelize

@Parcelize
internal class IssueStage(override val stageTitleRes: Int) : TitledStage(stageTitleRes)
