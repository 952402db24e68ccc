/*
 * Holds billing products, keeping remove-ads and premium apart.
 */
package app.billing

import com.zenrolio.foundation.applicationmanagement.market.Product

class InAppProducts(
    val removeAds: Product.Purchase?,
    val premium: List<Product>,
    vararg otherProducts: Product,
) {
    /**
     * Order is others, removeAds, premium; nulls dropped, duplicates keep first position.
     */
    val products = (otherProducts.toList() + removeAds + premium).filterNotNull().distinct()

    override fun toString() = "InAppProducts(removeAds=$removeAds, premium=$premium, allProducts=$products)"
}
