package billingutils

import billing.ProductInfo
import com.android.billingclient.api.ProductDetails
import com.zenrolio.foundation.applicationmanagement.market.Product

// Price of a product: the one-time offer of an in-app product, the recurring (last) phase of a subscription's first offer.

private fun recurringPhase(details: ProductDetails) =
    details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()

/**
 * A subscription's price is the last phase of its first offer, so any trial or intro phase before
 * it is skipped.
 */
fun formattedPrice(details: ProductDetails, product: ProductInfo): String? =
    if (product is Product.Subscription) recurringPhase(details)?.formattedPrice
    else details.oneTimePurchaseOfferDetails?.formattedPrice

/**
 * Amounts are in micros: 1990000 means 1.99 in the currency.
 */
fun priceMicros(details: ProductDetails, product: ProductInfo): Long? =
    if (product is Product.Subscription) recurringPhase(details)?.priceAmountMicros
    else details.oneTimePurchaseOfferDetails?.priceAmountMicros

fun currencyCode(details: ProductDetails, product: ProductInfo): String? =
    if (product is Product.Subscription) recurringPhase(details)?.priceCurrencyCode
    else details.oneTimePurchaseOfferDetails?.priceCurrencyCode

/**
 * Days of the free phase of a subscription offer (billing period "P3D", "P1W", ...), null when none.
 */
fun freeTrialDays(details: ProductDetails, product: ProductInfo): Int? {
    if (product !is Product.Subscription) return null
    // Searches every offer and takes the first zero-price phase.
    val period = details.subscriptionOfferDetails.orEmpty()
        .flatMap { it.pricingPhases.pricingPhaseList }
        .firstOrNull { it.priceAmountMicros == 0L }
        ?.billingPeriod ?: return null
    // Only P-periods of years, months, weeks and days match; anything else returns null.
    val match = Regex("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?").matchEntire(period) ?: return null
    val (years, months, weeks, days) = match.destructured
    // A year counts as 365 days and a month as 30: "P1W" gives 7 and "P1M3D" gives 33.
    return listOf(years to 365, months to 30, weeks to 7, days to 1).sumOf { (n, d) -> (n.toIntOrNull() ?: 0) * d }
}
