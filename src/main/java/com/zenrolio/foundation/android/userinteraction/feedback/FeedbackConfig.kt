/*
 * Holds the parcelable settings for a staged feedback flow and builds them through a nested
 * builder. The builder keeps each setting in a private field. build() filters the stage ids, gets
 * a fixed map of stages keyed by resource ints from buildStages, merges that map into its own
 * mutable map and passes every field to the constructor. The question stage under key -1 lists
 * option ids, and each option id keys the stage that belongs to it. build() does not pass
 * fromRating, so it keeps its default of false.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import resources.DefaultValues
import resources.FeedbackResources
import android.os.Parcelable
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseConfig
import kotlinx.parcelize.Parcelize

/**
 * Parcelable, so the whole config, including the stage map and the optional purchase config, can
 * be put into an Intent or Bundle.
 */
@Parcelize
data class FeedbackConfig(
    val stages: Map<Int, TitledStage>,
    val appEmail: String,
    val theme: Int,
    val isDarkTheme: Boolean,
    val emailParams: List<String> = listOf(),
    val rating: Int = -1,
    val purchaseConfig: PurchaseConfig? = null,
    val isSingleFeedbackStage: Boolean = false,
    val isVibrationEnabled: Boolean = false,
    val isSoundEnabled: Boolean = false,
    val openEmailDirectly: Boolean = false,
    val withBackToAppItem: Boolean = true,
    val fromRating: Boolean = false,
) : Parcelable {

    /**
     * setAppEmail returns the builder itself, so calls can be chained before build().
     */
    class FeedbackConfigBuilder {
        /**
         * build() adds to this map and hands the same instance to the config it creates.
         */
        private var stages: MutableMap<Int, TitledStage> = mutableMapOf()
        private var stageIds: List<Int> = mutableListOf()
        private var appEmail: String = ""
        private var emailParams: List<String> = listOf()
        private var theme: Int = DefaultValues.theme
        private var isDarkTheme = false
        private var rating = -1
        private var purchaseConfig: PurchaseConfig? = null
        private var isSingleFeedbackStage = false
        private var isVibrationEnabled = false
        private var isSoundEnabled = false
        private var openEmailDirectly = false
        private var withBackToAppItem = true

        fun setAppEmail(email: String): FeedbackConfigBuilder {
            appEmail = email
            return this
        }

        /**
         * Example: with purchaseConfig null, the ids [issuesOption, purchaseOption] become
         * [issuesOption]; with a config set, both ids stay.
         */
        fun build(): FeedbackConfig {
            // The purchase item is only offered when a purchase config is set
            val adjustedStageIds = mutableListOf<Int>()
            stageIds.forEach { stageId ->
                if (stageId != FeedbackResources.purchaseOption || purchaseConfig != null) {
                    adjustedStageIds.add(stageId)
                }
            }
            // putAll replaces any entry already in stages that has the same key as one of the
            // built stages.
            stages.putAll(buildStages(adjustedStageIds))
            return FeedbackConfig(
                stages,
                appEmail,
                theme,
                isDarkTheme,
                emailParams,
                rating,
                purchaseConfig,
                isSingleFeedbackStage,
                isVibrationEnabled,
                isSoundEnabled,
                openEmailDirectly,
                withBackToAppItem,
            )
        }

        /**
         * Returns seven entries: the root question stage under -1, an issues question stage
         * listing the filtered ids, and five input stages.
         */
        private fun buildStages(stageIds: List<Int>): Map<Int, TitledStage> {
            // listOfNotNull drops the rating option once rating is not -1, because takeIf then
            // yields null; e.g. rating 4 gives seven root items and the default -1 gives eight.
            return mapOf(
                -1 to QuestionStage(
                    stageTitleRes = FeedbackResources.feedbackTitle,
                    questionTextItemsRes = listOfNotNull(
                        FeedbackResources.issuesOption,
                        FeedbackResources.firstInputOption,
                        FeedbackResources.secondInputOption,
                        FeedbackResources.thirdInputOption,
                        FeedbackResources.purchaseOption,
                        FeedbackResources.ratingOption.takeIf { rating == -1 },
                        FeedbackResources.fourthInputOption,
                        FeedbackResources.fifthInputOption,
                    ),
                ),
                FeedbackResources.issuesOption to QuestionStage(
                    stageTitleRes = FeedbackResources.issuesTitle,
                    questionTextItemsRes = stageIds,
                ),
                FeedbackResources.firstInputOption to InputStage(FeedbackResources.firstInputOption),
                FeedbackResources.secondInputOption to InputStage(FeedbackResources.secondInputTitle),
                FeedbackResources.thirdInputOption to InputStage(FeedbackResources.thirdInputOption),
                FeedbackResources.fourthInputOption to InputStage(FeedbackResources.feedbackTitle),
                FeedbackResources.fifthInputOption to InputStage(FeedbackResources.fifthInputOption),
            )
        }
    }

    /**
     * Empty, but it gives FeedbackConfig.Companion as a target for extension functions.
     */
    companion object
}
