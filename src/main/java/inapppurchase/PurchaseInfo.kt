/*
 * One purchase: its products, order id, token, time, quantity, renewal flag and state.
 */
package inapppurchase

import billing.ProductInfo

data class PurchaseInfo(
    val productInfo: List<ProductInfo>,
    val purchaseTime: Long,
    val orderId: String,
    val isAutoRenewing: Boolean,
    val token: String,
    val quantity: Int,
    val purchaseState: PurchaseState,
) {
    enum class PurchaseState { UNSPECIFIED_STATE, PURCHASED, PENDING }
}
