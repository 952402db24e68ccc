/*
 * Records purchased products as true booleans in the private "purchases" SharedPreferences, keyed
 * by each product's sku, so products that share a sku share one flag.
 */
package inapp

import android.content.Context
import billing.ProductInfo
import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * The products bought on this device, kept by sku.
 */
interface PurchaseStorage {
    fun save(product: ProductInfo)

    fun isPurchased(product: ProductInfo): Boolean

    fun remove(product: ProductInfo)
}

class PurchaseStorageImpl : PurchaseStorage {
    /**
     * The preferences are fetched from the application instance on each access; a sku that was
     * never saved reads as false.
     */
    private val preferences
        get() = ApplicationDelegateBase.getInstance().getSharedPreferences("purchases", Context.MODE_PRIVATE)

    override fun save(product: ProductInfo) = preferences.edit().putBoolean(product.sku, true).apply()

    override fun isPurchased(product: ProductInfo) = preferences.getBoolean(product.sku, false)

    override fun remove(product: ProductInfo) = preferences.edit().remove(product.sku).apply()
}
