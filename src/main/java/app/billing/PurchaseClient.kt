package app.billing

import android.app.Activity
import android.content.Intent
import billing.ProductInfo
import com.zenrolio.foundation.applicationmanagement.market.Product
import inapp.UserStatus
import inapppurchase.ProductPriceInfo

/**
 * The store client behind PurchaseManager.
 */
interface PurchaseClient {
    val isReady: Boolean

    val products: List<Product>

    /**
     * From then on, the listener receives loaded products, purchases and errors.
     */
    fun initialize(purchaseListener: PurchaseListener)

    fun purchase(activity: Activity, productInfo: ProductInfo, dryAppTag: String?)

    fun getPaidStatus(): UserStatus

    /**
     * Null when no price is available for the product.
     */
    fun getProductPrice(product: ProductInfo): ProductPriceInfo?

    /**
     * Play Billing reports purchases through its own listener, so activity results need nothing by default.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit
}
