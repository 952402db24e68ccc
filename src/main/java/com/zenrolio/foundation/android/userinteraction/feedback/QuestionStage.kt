/*
 * Parcelable stage pairing a title resource with a mutable list of option ids that key other
 * stages.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import kotlinx.parcelize.Parcelize

@Parcelize
internal data class QuestionStage(
    override val stageTitleRes: Int,
    var questionTextItemsRes: List<Int>,
) : TitledStage(stageTitleRes)
