/*
 * Bundles the settings of a rating flow into one parcelable value, so it can be passed through an
 * Intent or Bundle. RatingConfigBuilder starts from a required store Intent plus default values,
 * lets callers override some of them through chained setters, and build() copies every field into
 * a new RatingConfig. The builder has no setters for purchaseInput, minRatingToRedirectToStore,
 * fiveStarOnly, isDarkTheme, forcePortraitOrientation, isVibrationEnabled or isSoundEnabled, so
 * configs made through it always keep those defaults.
 */
package com.zenrolio.foundation.android.userinteraction.rating

import styles.DefaultValues
import android.content.Intent
import android.os.Parcelable
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseConfig
import kotlinx.parcelize.Parcelize

@Parcelize
public data class RatingConfig(
    public val storeIntent: Intent,
    public val styleResId: Int,
    public val purchaseInput: PurchaseConfig?,
    public val showAlways: Boolean,
    public val emailParams: List<String>,
    public val minRatingToRedirectToStore: Int,
    public val fiveStarOnly: Boolean,
    public val isDarkTheme: Boolean,
    public val forcePortraitOrientation: Boolean,
    public val isVibrationEnabled: Boolean,
    public val isSoundEnabled: Boolean,
    public val openEmailDirectly: Boolean,
    public val persistenceScope: String?,
    public val bottomSheetLayout: Boolean
) : Parcelable {

    /**
     * The store Intent is the only value without a default, so it must be supplied before any
     * setter runs.
     */
    public class RatingConfigBuilder(private val storeIntent: Intent) {

        private var styleResId: Int = DefaultValues.defaultStyle
        private var purchaseInput: PurchaseConfig? = null
        private var showAlways: Boolean = false
        private var emailParams: List<String> = listOf()
        /**
         * With the default of 5, a redirect threshold compares against the top rating unless the
         * config is built through the constructor instead.
         */
        private var minRatingToRedirectToStore: Int = 5
        private var fiveStarOnly: Boolean = false
        private var isDarkTheme: Boolean = false
        private var forcePortraitOrientation: Boolean = false
        private var isVibrationEnabled: Boolean = false
        private var isSoundEnabled: Boolean = false
        private var openEmailDirectly: Boolean = false
        private var persistenceScope: String?  = null
        private var bottomSheetLayout: Boolean = false

        public fun setStyleResId(styleResId: Int): RatingConfigBuilder {
            this.styleResId = styleResId
            return this
        }

        public fun setShowAlways(showAlways: Boolean): RatingConfigBuilder {
            this.showAlways = showAlways
            return this
        }

        /**
         * The list reference is stored as given and passed unchanged to build(), so later changes
         * to a mutable list passed here show up in built configs.
         */
        public fun setEmailParams(emailParams: List<String>): RatingConfigBuilder {
            this.emailParams = emailParams
            return this
        }

        public fun setOpenEmailDirectly(openEmailDirectly: Boolean): RatingConfigBuilder {
            this.openEmailDirectly = openEmailDirectly
            return this
        }

        public fun setPersistenceScope(persistenceScope: String?): RatingConfigBuilder {
            this.persistenceScope = persistenceScope
            return this
        }

        public fun setBottomSheetLayout(bottomSheetLayout: Boolean): RatingConfigBuilder {
            this.bottomSheetLayout = bottomSheetLayout
            return this
        }

        /**
         * Each call returns a new instance, so the builder can be reused, and later setter calls
         * do not change configs already built.
         */
        public fun build(): RatingConfig {
            return RatingConfig(
                storeIntent = storeIntent,
                styleResId = styleResId,
                purchaseInput = purchaseInput,
                showAlways = showAlways,
                emailParams = emailParams,
                minRatingToRedirectToStore = minRatingToRedirectToStore,
                fiveStarOnly = fiveStarOnly,
                isDarkTheme = isDarkTheme,
                forcePortraitOrientation = forcePortraitOrientation,
                isVibrationEnabled = isVibrationEnabled,
                isSoundEnabled = isSoundEnabled,
                openEmailDirectly = openEmailDirectly,
                persistenceScope = persistenceScope,
                bottomSheetLayout = bottomSheetLayout
            )
        }
    }
}
