/*
 * Lets a suspended coroutine wait for a Play Billing query. Each callback wraps the billing result
 * and the returned list in a data class and resumes the waiting continuation with it.
 */
package billingutils

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

// Play Billing callbacks that resume a coroutine with the store's answer.

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

/**
 * Purchases are non-null here, unlike the other two results, matching the listener's parameter.
 */
data class PurchasesResult(val billingResult: BillingResult, val purchases: List<Purchase>)

data class PurchaseHistoryResult(val billingResult: BillingResult, val purchaseHistoryRecordList: List<PurchaseHistoryRecord>?)

class ProductDetailsCallback(private val cont: CancellableContinuation<ProductDetailsResult>) : ProductDetailsResponseListener {
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        // The active check drops an answer for a coroutine that was cancelled or already resumed;
        // a second resume would throw.
        if (cont.isActive) cont.resume(ProductDetailsResult(billingResult, productDetailsList))
    }
}

class PurchasesCallback(private val cont: CancellableContinuation<PurchasesResult>) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        if (cont.isActive) cont.resume(PurchasesResult(billingResult, purchases))
    }
}

class PurchaseHistoryCallback(private val cont: CancellableContinuation<PurchaseHistoryResult>) : PurchaseHistoryResponseListener {
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, records: List<PurchaseHistoryRecord>?) {
        // The history records may be null and are passed on as they are, so callers check for null
        // before reading them.
        if (cont.isActive) cont.resume(PurchaseHistoryResult(billingResult, records))
    }
}
