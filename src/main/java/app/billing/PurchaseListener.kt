/*
 * Three callbacks a store client makes when products load, a purchase completes or something
 * fails.
 */
package app.billing

import billing.ProductInfo
import com.zenrolio.foundation.applicationmanagement.market.Product
import inapp.PurchaseError

/**
 * Store client -> PurchaseManager callbacks.
 */
interface PurchaseListener {
    fun onError(error: PurchaseError, message: String?, isOptional: Boolean)

    fun onProductsLoaded(productsList: List<Product>, purchases: List<String>)

    fun onPurchased(product: ProductInfo)
}
