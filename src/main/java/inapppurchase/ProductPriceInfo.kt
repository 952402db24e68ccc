/*
 * One product's price as display text, micro-units and currency code.
 */
package inapppurchase

data class ProductPriceInfo(
    val productId: String,
    val formattedPrice: String,
    val priceMicros: Long,
    val currencyCode: String,
    val freeTrialDays: Int?,
)
