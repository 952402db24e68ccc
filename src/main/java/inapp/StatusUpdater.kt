package inapp

import billing.ProductInfo
import com.zenrolio.foundation.applicationmanagement.market.Product
import inapppurchase.ProductPriceInfo

/**
 * Purchase state callbacks from PurchaseManager; a screen overrides only the ones it needs.
 */
interface StatusUpdater {
    fun onError(error: PurchaseError, message: String?, isOptional: Boolean) = Unit

    fun onProductsUpdated(products: List<ProductPriceInfo>) = Unit

    fun onPurchaseUpdated(product: ProductInfo) = Unit

    /**
     * Takes the market Product, unlike the other callbacks, which take ProductInfo.
     */
    fun onPurchaseCanceled(product: Product) = Unit

    fun onPurchased(product: ProductInfo) = Unit
}
