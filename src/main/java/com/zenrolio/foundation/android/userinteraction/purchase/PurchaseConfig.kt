/*
 * Carries the product, offering, texts, themes, analytics placement and feedback switches that
 * PurchaseActivity reads from its launching intent.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.zenrolio.foundation.applicationmanagement.market.Product
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so every property, including Product, must itself be
 * parcelable.
 */
@Parcelize
public data class PurchaseConfig constructor(
    val product: Product,
    @param:StringRes val appName: Int,
    val featureTitle: String,
    val featureSummary: String,
    val supportSummary: String,
    val placement: String,
    @param:StyleRes val theme: Int,
    @param:StyleRes val noInternetDialogTheme: Int,
    val isDarkTheme: Boolean,
    val isVibrationEnabled: Boolean,
    val isSoundEnabled: Boolean,
    val offering: String?,
) : Parcelable
