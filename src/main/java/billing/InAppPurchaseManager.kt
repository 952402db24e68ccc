/*
 * Wraps the Play Billing client to run purchases and keep product prices and ownership in sync
 * with the store. initialize builds the client and registers a network callback and a
 * process-resume hook, and both call refreshStoreData. That refresh runs one coroutine at a time:
 * connect, query in-app and subscription details, cache them (which marks the client ready), query
 * both purchase kinds, optionally read the purchase history, then reconcile ownership and report
 * to the listener. purchase launches the store flow, and its result comes back asynchronously
 * through onPurchasesUpdated into processPurchases. Call initialize first, because the listener
 * and billingClient are only set there.
 */
package billing

import inapppurchase.ProductPriceInfo
import inapp.PurchaseError
import inapppurchase.PurchaseInfo
import inapp.PurchaseStorage

import android.app.Activity
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ProcessLifecycleOwner

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.zenrolio.androidx.lifecycle.doOnResume
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.LastOfferSelectedListener
import com.zenrolio.foundation.android.debug.DebugMenu
import com.zenrolio.foundation.applicationmanagement.market.Product
import com.zenrolio.foundation.applicationmanagement.market.SubscriptionTracker

import app.billing.PurchaseClient
import app.billing.InAppProducts
import app.billing.PaidStatusStorage
import app.billing.PurchaseListener

import analytics.Analytics

import billingutils.ProductDetailsCallback
import billingutils.ProductDetailsResult
import billingutils.PurchaseHistoryCallback
import billingutils.PurchaseHistoryResult
import billingutils.PurchasesCallback
import billingutils.PurchasesResult
import billingutils.currencyCode
import billingutils.formattedPrice
import billingutils.freeTrialDays
import billingutils.priceMicros

import preferences.Preferences
import storage.ScopedKeyValueStore

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

/**
 * subscriptionsEnabled only decides whether refreshStoreData reads the purchase history; when
 * false an empty history is used instead.
 */
class InAppPurchaseManager(
    private val productCatalog: InAppProducts,
    private val storage: PurchaseStorage,
    private val subscriptionsEnabled: Boolean = false,
) : PurchaseClient {

    /**
     * Assigned only in initialize, so any path that reports to it needs initialize to have run
     * first.
     */
    private lateinit var inAppPurchaseClientListener: PurchaseListener
    /**
     * Filled only by cacheProductDetails and emptied at the start of each successful details
     * refresh; purchase and getProductPrice treat a missing key as an unknown or unpriced product.
     */
    private val productDetailsByProduct: MutableMap<Product, ProductDetails> = mutableMapOf()
    /**
     * Only ever set, to true, in cacheProductDetails, so it stays true once the first details
     * query has succeeded.
     */
    private var ready = false
    /**
     * Non-null while a refresh coroutine is running; refreshStoreData uses it to refuse
     * overlapping refreshes.
     */
    private var refreshJob: Job? = null
    /**
     * Resolves the paid status from the owned products and records subscription cancellations.
     */
    private val productBuilder: PaidStatusStorage = PaidStatusStorage(
        ApplicationDelegateBase.getInstance()
    )
    /**
     * Keeps its subscription records in a key-value scope of its own and reports through the usage
     * logger.
     */
    private val subscriptionTracker = SubscriptionTracker(
        ScopedKeyValueStore(Preferences(), "subscriptionLogger"),
        Analytics.getInstance().usageLogger
    )
    private val loggingEnabled = true

    /**
     * Null until initialize runs; initialize also uses a non-null value as its "already done"
     * check.
     */
    private var billingClient: BillingClient? = null

    /**
     * Holds only Product.Purchase entries, written by queryPurchases and read by the debug consume
     * action; a later purchase of the same product overwrites the token.
     */
    private val purchaseTokens: MutableMap<ProductInfo, String?> = mutableMapOf()

    /**
     * Product ids acknowledged during this process; acknowledgeIfNeeded skips a purchase when any
     * of its ids is listed here.
     */
    private val acknowledgedProducts = mutableListOf<String>()

    /**
     * Rebuilt in full on every completed refresh from the in-app and subscription purchase lists.
     */
    private var purchases: List<PurchaseInfo> = emptyList()

    // ---------------------------------------------------------------
    // Debug menu section
    private fun addConsumeDebugAction(product: ProductInfo) {
        // Each click consumes the product's stored purchase.
        DebugMenu.addText(
            DebugMenu.MenuCategory("Google in-app Purchase", expanded = true),
            "Consume purchase",
            "Click to consume " + product.sku
        ) { _, _ -> consumePurchase(product) }
    }

    /**
     * Works only after a refresh has cached details and queryPurchases has recorded a token for
     * this product; otherwise it shows a toast and stops.
     */
    private fun consumePurchase(product: ProductInfo) {
        if (!isReady) {
            // Posting to the main looper shows the toast on the main thread whatever thread this
            // was called from.
            Handler(Looper.getMainLooper()).post(
                ShowToast(
                    ApplicationDelegateBase.getInstance(),
                    "The purchase client is not ready",
                    Toast.LENGTH_SHORT
                )
            )
            return
        }

        val purchaseToken = purchaseTokens[product]
        if (purchaseToken == null) {
            Handler(Looper.getMainLooper()).post(
                ShowToast(
                    ApplicationDelegateBase.getInstance(),
                    "No purchase token for the product",
                    Toast.LENGTH_SHORT
                )
            )
            return
        }

        // Consuming hands the token back to the store so the one-time product can be bought again.
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        requireBillingClient().consumeAsync(consumeParams, ::onConsumeResult)
    }

    /**
     * Only reports the outcome; purchaseTokens and storage are left as they are.
     */
    private fun onConsumeResult(
        billingResult: BillingResult,
        purchaseToken: String
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Handler(Looper.getMainLooper()).post(
                ShowToast(
                    ApplicationDelegateBase.getInstance(),
                    "Successfully consumed the purchase, please restart the app",
                    Toast.LENGTH_SHORT
                )
            )
        } else {
            Handler(Looper.getMainLooper()).post(
                ShowToast(
                    ApplicationDelegateBase.getInstance(),
                    "Failed to consume the purchase, result = $billingResult",
                    Toast.LENGTH_SHORT
                )
            )
        }
    }
    // End debug menu section
    // ---------------------------------------------------------------

    override fun initialize(purchaseListener: PurchaseListener) {
        // A second call is ignored, so the listener, callbacks and debug entries are registered
        // only once.
        if (billingClient != null) {
            // Already initialized
            return
        }
        inAppPurchaseClientListener = purchaseListener

        // Initialize the Google client
        billingClient = BillingClient.newBuilder(ApplicationDelegateBase.getInstance())
            .enablePendingPurchases()
            .setListener(::onPurchasesUpdated)
            .build()

        // When a matching network already exists, registering delivers onAvailable for it, which
        // starts the first refresh.
        registerNetworkCallback()

        // Refresh Google store data from the process lifecycle callback
        ProcessLifecycleOwner.get().lifecycle.doOnResume { onLifecycleResume() }

        // Only one-time products get a consume entry, since subscriptions are not consumed.
        if (DebugMenu.isEnabled) {
            for (productInfo in productCatalog.products) {
                if (productInfo is Product.Purchase) {
                    addConsumeDebugAction(productInfo)
                }
            }
        }
    }

    /**
     * Passes through the catalog unchanged.
     */
    override val products get() = productCatalog.products

    /**
     * The outcome is not returned; it arrives later through onPurchasesUpdated, or through the
     * listener's onError for the early exits below.
     */
    override fun purchase(
        activity: Activity,
        productInfo: ProductInfo,
        dryAppTag: String?,
    ) {
        // isReady needs both a connected client and cached details, so a purchase before the first
        // successful refresh fails here.
        if (!isReady) {
            inAppPurchaseClientListener.onError(
                PurchaseError.FailedToPurchase,
                "Client is not ready",
                false
            )
            return
        }

        val productDetails = productDetailsByProduct[productInfo]
        if (productDetails == null) {
            logError(RuntimeException("Trying to purchase unknown sku: " + productInfo.sku))
            inAppPurchaseClientListener.onError(
                PurchaseError.FailedToPurchase,
                "Unknown SKU",
                false
            )
            return
        }

        val productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)

        // A subscription must carry an offer token, and the code expects a SUBS details object to
        // always have offer details.
        if (productDetails.productType == BillingClient.ProductType.SUBS) {
            val offerToken = selectOfferToken(productDetails.subscriptionOfferDetails!!)
            productDetailsParamsBuilder.setOfferToken(offerToken)
        }

        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
            listOf(productDetailsParamsBuilder.build())
        ).build()

        // Notified before the flow is launched, so listeners learn of the start before any result
        // can arrive.
        LastOfferSelectedListener.getInstance().notifyPurchaseFlowStarted()
        requireBillingClient().launchBillingFlow(activity, params)
    }

    /**
     * The first run keeps the catalog products that storage reports as purchased; in the second
     * run, this is that filtered list, which resolveStatus turns into a paid status.
     */
    override fun getPaidStatus() = storage
        .run {
            @Suppress("NAME_SHADOWING") val inAppPurchaseProducts = productCatalog.products
            inAppPurchaseProducts.filter { purchaseInfo -> storage.isPurchased(purchaseInfo) }
        }
        .run { productBuilder.resolveStatus(productCatalog, this) }

    /**
     * Returns null when no details are cached or when the formatted price, the micros or the
     * currency code is missing; only the free-trial days may be absent.
     */
    override fun getProductPrice(product: ProductInfo): ProductPriceInfo? {
        val productDetails = productDetailsByProduct[product] ?: return null
        return ProductPriceInfo(
            productId = product.sku,
            formattedPrice = formattedPrice(productDetails, product) ?: return null,
            priceMicros = priceMicros(productDetails, product) ?: return null,
            currencyCode = currencyCode(productDetails, product) ?: return null,
            freeTrialDays = freeTrialDays(productDetails, product)
        )
    }

    /**
     * Throws from requireBillingClient before initialize; after that it needs both a live
     * connection and at least one cached details result.
     */
    override val isReady: Boolean
        get() = requireBillingClient().isReady && ready

    /**
     * Acknowledges when firstRun is set or analytics is not in debug mode; otherwise it only logs.
     * If any of the purchase's product ids is already acknowledged, the whole purchase is skipped,
     * so a purchase of [a, b] with b already listed is not acknowledged again.
     */
    private fun acknowledgeIfNeeded(purchase: Purchase) {
        if (firstRun || !Analytics.getInstance().isDebugMode) {
            for (sku in purchase.products) {
                if (acknowledgedProducts.contains(sku)) {
                    return
                }
            }
            val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            requireBillingClient()
                .acknowledgePurchase(acknowledgeParams) { acknowledgeResult ->
                    onAcknowledgeResult(purchase, acknowledgeResult)
                }
            return
        }

        logDebug("Skipping acknowledgement for " + purchase.products)
    }

    /**
     * Only a successful result records the ids; after a failure the purchase stays unacknowledged,
     * so the next refresh sees isAcknowledged false and tries again.
     */
    private fun onAcknowledgeResult(
        purchase: Purchase,
        acknowledgeResult: BillingResult
    ) {
        if (acknowledgeResult.responseCode != BillingClient.BillingResponseCode.OK) {
            logWarning("Failed to acknowledge purchase, status code: ${acknowledgeResult.responseCode}")
            logError(RuntimeException("Failed to acknowledge purchase"))
            return
        }

        acknowledgedProducts.addAll(purchase.products)
    }

    /**
     * Suspends until setup finishes and resumes with true only for an OK result; a later
     * disconnect is only logged and does not resume anything.
     */
    private suspend fun connectBillingClient(): Boolean = suspendCancellableCoroutine {
        try {
            requireBillingClient().startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    logDebug("Disconnected from service")
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        inAppPurchaseClientListener.onError(
                            PurchaseError.FailedToConnect,
                            "Failed to connect",
                            false
                        )
                        logWarning("onBillingSetupFinished() got unknown resultCode: " + billingResult.responseCode)
                    }

                    // The isActive check keeps a cancelled or already resumed continuation from
                    // being resumed again.
                    if (it.isActive) it.resume(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                }
            })
        } catch (securityException: SecurityException) {
            // A SecurityException thrown while starting the connection counts as a failed
            // connection, so the refresh stops.
            if (it.isActive) it.resume(false)
            Analytics.getInstance().usageLogger.error(securityException)
        }
    }

    /**
     * Once a successful query has been saved under IN_APP_PURCHASE_HISTORY_KEY, that stored set is
     * returned and the store is not asked again. It returns null only on a failed query, after
     * telling the listener.
     */
    private suspend fun queryPurchaseHistory(): Set<String>? {
        // A stored history is used instead of querying the store
        val settings = ApplicationDelegateBase.getApplicationSettings()
        if (settings.contains(
                IN_APP_PURCHASE_HISTORY_KEY
            )
        ) {
            return settings.getStringSet(
                IN_APP_PURCHASE_HISTORY_KEY,
                emptySet()
            )
        }

        val client = requireBillingClient()
        val params = QueryPurchaseHistoryParams.newBuilder()
            .setProductType(
                BillingClient.ProductType.INAPP
            )
            .build()

        // Suspends until the history callback hands back the result through the continuation.
        val result = suspendCancellableCoroutine<PurchaseHistoryResult> {
            client.queryPurchaseHistoryAsync(params, PurchaseHistoryCallback(it))
        }
        val billingResult = result.billingResult
        val purchaseHistoryRecords = result.purchaseHistoryRecordList
        // Flattens every record's product ids into one set: records [a] and [a, b] give {a, b},
        // and that set is saved before it is returned.
        return if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            (purchaseHistoryRecords?.flatMap { record -> record.products }
                ?: emptyList()).toSet().also {
                settings.putStringSet(IN_APP_PURCHASE_HISTORY_KEY, it)
            }
        } else {
            inAppPurchaseClientListener.onError(
                PurchaseError.FailedToQuery,
                "Failed to get history",
                false
            )
            logWarning("Failed to query In-app purchase history async, resultCode: ${billingResult.responseCode}")
            null
        }
    }

    /**
     * Throws IllegalStateException if the connectivity service cannot be obtained. A
     * SecurityException is only logged, and then refreshes come only from the lifecycle resume
     * hook.
     */
    private fun registerNetworkCallback() {
        val connectivityManager = ContextCompat.getSystemService(
            ApplicationDelegateBase.getInstance(),
            ConnectivityManager::class.java
        )
            ?: throw IllegalStateException(
                "The service ${ConnectivityManager::class.java.simpleName} could not be retrieved."
            )
        try {
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder().build(),
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        // Network callbacks can arrive off the main thread, so the refresh is
                        // moved onto the main looper, or run directly when already there.
                        if (Looper.getMainLooper() == Looper.myLooper()) refreshStoreData()
                        else Handler(Looper.getMainLooper()).post(Runnable {
                            refreshStoreData()
                        })
                    }
                })
        } catch (securityException: SecurityException) {
            Analytics.getInstance().usageLogger
                .error("RD-1423", securityException)
        }
    }

    // Prefer an offer with a free phase, otherwise the one with the lowest paid price
    private fun selectOfferToken(offers: List<ProductDetails.SubscriptionOfferDetails>) =
        offers.firstOrNull { hasFreePricingPhase(it) }?.offerToken
            ?: offers.minBy { findLowestPrice(it.pricingPhases.pricingPhaseList) }.offerToken

    /**
     * True when some phase repeats a finite number of times at zero price, such as a free trial
     * phase priced at 0 micros.
     */
    private fun hasFreePricingPhase(offer: ProductDetails.SubscriptionOfferDetails) =
        offer.pricingPhases.pricingPhaseList.any {
            it.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING && it.priceAmountMicros == 0L
        }

    /**
     * Ignores zero-price phases: phases of 0, 2990000 and 4990000 micros give 2990000, so an offer
     * at that price wins over one whose lowest paid phase is 3990000.
     */
    private fun findLowestPrice(pricingPhases: List<ProductDetails.PricingPhase>) =
        pricingPhases.filter { phase -> phase.priceAmountMicros != 0L }.minBy { phase -> phase.priceAmountMicros }.priceAmountMicros

    /**
     * Each stage returns false or null on failure, after any error has already gone to the
     * listener, and that ends the whole refresh without reconciling ownership.
     */
    private fun refreshStoreData() {
        if (refreshJob != null) {
            // If we already have an active refresh job, don't launch a new one.
            return
        }

        // MainScope runs the coroutine on the main thread, so the maps and fields it changes are
        // touched only from there.
        refreshJob = MainScope().launch {
            if (!connectBillingClient()) return@launch

            val productDetails = queryProductDetails()
            if (productDetails == null) return@launch
            val subsProductDetails = querySubscriptionDetails()
            if (subsProductDetails == null) return@launch

            // Details are cached before the purchase queries, so ready becomes true and
            // getProductPrice can work even if a later stage fails.
            cacheProductDetails(productDetails union subsProductDetails)

            val inAppPurchases = queryPurchases()
            if (inAppPurchases == null) return@launch
            val subscriptionPurchases = querySubscriptionPurchases()
            if (subscriptionPurchases == null) return@launch

            val history = if (subscriptionsEnabled) {
                queryPurchaseHistory()
            } else {
                emptySet()
            }
            // History is null only when a real query failed; a disabled history becomes an empty
            // set and the refresh goes on.
            if (history == null) return@launch
            processRefreshResults(inAppPurchases, subscriptionPurchases, history)
        }
        // Clears the guard however the job ends, whether it completes, returns early or throws, so
        // the next trigger can start a new refresh.
        refreshJob?.invokeOnCompletion { refreshJob = null }
    }

    /**
     * Details whose productId matches no catalog sku are dropped, so the map's keys are always
     * catalog products.
     */
    private fun cacheProductDetails(productDetails: Set<ProductDetails>) {
        productDetailsByProduct.clear()
        productDetails.forEach { productDetail ->
            findProduct(productDetail.productId)?.let {
                productDetailsByProduct[it] = productDetail
            }
        }

        ready = true
    }

    /**
     * Returns the first catalog product with that sku, or null for an id the catalog does not
     * know.
     */
    private fun findProduct(id: String) = productCatalog.products.find { it.sku == id }

    /**
     * Handles results of the purchase flow. On OK, only PURCHASED purchases count, so pending ones
     * are skipped; unacknowledged ones are acknowledged, and each known product is reported.
     * Subscriptions are also saved with their price, which is null when no details are cached.
     */
    private fun processPurchases(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases?.forEach { purchase ->
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        return@forEach
                    }
                    if (!purchase.isAcknowledged) {
                        acknowledgeIfNeeded(purchase)
                    }

                    purchase.products.mapNotNull { findProduct(it) }.forEach {
                        inAppPurchaseClientListener.onPurchased(it)
                        if (it is Product.Subscription) {
                            val details = getProductPrice(it)
                            subscriptionTracker.saveSubscription(it, details?.currencyCode, details?.priceMicros)
                        }
                    }
                }
            }
            // Already-owned items are reported as purchased but are not acknowledged or tracked
            // here.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                purchases?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }?.forEach { purchase ->
                    purchase.products.mapNotNull { findProduct(it) }.forEach {
                        inAppPurchaseClientListener.onPurchased(it)
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                logDebug("User canceled the purchase flow")
                inAppPurchaseClientListener.onError(
                    PurchaseError.PurchaseFlowCanceled,
                    "User canceled",
                    true
                )
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.NETWORK_ERROR -> {
                inAppPurchaseClientListener.onError(
                    PurchaseError.FailedToPurchase,
                    "Network error",
                    false
                )
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                inAppPurchaseClientListener.onError(
                    PurchaseError.FailedToPurchase,
                    "Network error",
                    false
                )
            }
            else -> {
                logWarning("onPurchasesUpdated() got unknown resultCode: " + result.responseCode)
                inAppPurchaseClientListener.onError(
                    PurchaseError.FailedToPurchase,
                    "Unknown error",
                    false
                )
            }
        }
    }

    /**
     * Writes only in analytics debug mode, to both the usage logger and logcat.
     */
    private fun logDebug(message: String) {
        if (Analytics.getInstance().isDebugMode) {
            Analytics.getInstance().usageLogger.log(message)
            Log.i("GooglePlayInApp", message)
        }
    }

    /**
     * Unlike logDebug, always writes to the usage logger.
     */
    private fun logWarning(message: String) {
        Analytics.getInstance().usageLogger.log(message)
    }

    private fun logError(throwable: Throwable) {
        Analytics.getInstance().usageLogger.error(throwable)
    }

    /**
     * Throws IllegalStateException when initialize has not run.
     */
    private fun requireBillingClient() = checkNotNull(billingClient)

    /**
     * Asks only for one-time products as INAPP. With none in the catalog it returns an empty list
     * without calling the store; it returns null only after a failed query.
     */
    private suspend fun queryProductDetails(): List<ProductDetails>? {
        val products = productCatalog
            .products
            .filterIsInstance<Product.Purchase>()
            .map { product ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product.sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            }
        if (products.isEmpty()) {
            return emptyList()
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()

        val result = suspendCancellableCoroutine<ProductDetailsResult> {
            requireBillingClient().queryProductDetailsAsync(params, ProductDetailsCallback(it))
        }
        val queryResult = result.billingResult
        val details = result.productDetailsList
        return if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
            details ?: emptyList()
        } else {
            inAppPurchaseClientListener.onError(
                PurchaseError.FailedToQuery,
                "Failed to query product details",
                false
            )
            logWarning("Failed to query product details, resultCode: " + queryResult.responseCode)
            null
        }
    }

    /**
     * Same flow as queryProductDetails, but for Product.Subscription entries as SUBS.
     */
    private suspend fun querySubscriptionDetails(): List<ProductDetails>? {
        val products = productCatalog
            .products
            .filterIsInstance<Product.Subscription>()
            .map { product ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product.sku)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            }
        if (products.isEmpty()) {
            return emptyList()
        }

        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()

        val result = suspendCancellableCoroutine<ProductDetailsResult> {
            requireBillingClient().queryProductDetailsAsync(params, ProductDetailsCallback(it))
        }
        val queryResult = result.billingResult
        val details = result.productDetailsList
        return if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
            details ?: emptyList()
        } else {
            inAppPurchaseClientListener.onError(
                PurchaseError.FailedToQuery,
                "Failed to query product details",
                false
            )
            logWarning("Failed to query product details, resultCode: " + queryResult.responseCode)
            null
        }
    }

    /**
     * On success, any unacknowledged purchase is acknowledged, and the token of each one-time
     * product is kept for the debug consume action.
     */
    private suspend fun queryPurchases(): List<Purchase>? {
        val client = requireBillingClient()
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(
                BillingClient.ProductType.INAPP
            )
            .build()
        val result = suspendCancellableCoroutine<PurchasesResult> {
            client.queryPurchasesAsync(params, PurchasesCallback(it))
        }
        val billingResult = result.billingResult
        val purchases = result.purchases
        return if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase in purchases) {
                if (!purchase.isAcknowledged) {
                    acknowledgeIfNeeded(purchase)
                }
                for (id in purchase.products) {
                    val product = findProduct(id)
                    if (product is Product.Purchase) {
                        purchaseTokens[product] = purchase.purchaseToken
                    }
                }
            }
            purchases
        } else {
            inAppPurchaseClientListener.onError(
                PurchaseError.FailedToQuery,
                "Failed to query purchase details",
                false
            )
            logWarning("Failed to query purchases, resultCode: " + billingResult.responseCode)
            null
        }
    }

    /**
     * On success, acknowledges as needed and passes each subscription's purchase time to the
     * tracker's renewal check.
     */
    private suspend fun querySubscriptionPurchases(): List<Purchase>? {
        val client = requireBillingClient()
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(
                BillingClient.ProductType.SUBS
            )
            .build()
        val result = suspendCancellableCoroutine<PurchasesResult> {
            client.queryPurchasesAsync(params, PurchasesCallback(it))
        }
        val billingResult = result.billingResult
        val purchases = result.purchases
        return if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase in purchases) {
                if (!purchase.isAcknowledged) {
                    acknowledgeIfNeeded(purchase)
                }
                for (id in purchase.products) {
                    val product = findProduct(id)
                    if (product is Product.Subscription) {
                        subscriptionTracker.checkRenewal(product, purchase.purchaseTime)
                    }
                }
            }
            purchases
        } else {
            inAppPurchaseClientListener.onError(
                PurchaseError.FailedToQuery,
                "Failed to query purchase details",
                false
            )
            logWarning("Failed to query purchases, resultCode: " + billingResult.responseCode)
            null
        }
    }

    /**
     * Ownership is the PURCHASED ids from both purchase lists plus the history, so pending
     * purchases do not count. In-app [a purchased, b pending], subscriptions [s purchased] and
     * history {a} give [a, s, a], and the repeated id stays in the list sent to the listener.
     */
    private fun processRefreshResults(
        inAppPurchases: List<Purchase>,
        subscriptionPurchases: List<Purchase>,
        history: Set<String>
    ) {
        purchases = inAppPurchases.map(::buildPurchaseInfo) + subscriptionPurchases.map(::buildPurchaseInfo)

        val ownedProductIds = inAppPurchases
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            .flatMap { it.products } +
            subscriptionPurchases
                .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .flatMap { it.products } +
            history

        // A product that storage says is purchased but is missing from ownedProductIds is treated
        // as lost: a subscription gets a cancellation report, and any product leaves
        // acknowledgedProducts. Storage itself is not changed here.
        for (product in productCatalog.products) {
            // Stored as purchased, but no longer owned in the store
            if (storage.isPurchased(product) && !ownedProductIds.contains(product.sku)) {
                if (product is Product.Subscription) {
                    val details = getProductPrice(product)
                    subscriptionTracker.reportCancellation(product, details?.currencyCode, details?.priceMicros)
                    productBuilder.markSubCanceled()
                }
                acknowledgedProducts.remove(product.sku)
            }
        }

        // Reports every product with cached details together with the owned ids.
        inAppPurchaseClientListener.onProductsLoaded(
            productDetailsByProduct.keys.toList(),
            ownedProductIds.toList()
        )
    }

    /**
     * A null orderId becomes an empty string. A purchase state outside the three mapped ones
     * throws IllegalStateException, which ends the refresh coroutine.
     */
    private fun buildPurchaseInfo(purchase: Purchase) = PurchaseInfo(
        productInfo = purchase.products.mapNotNull { findProduct(it) },
        purchaseTime = purchase.purchaseTime,
        orderId = purchase.orderId ?: "",
        isAutoRenewing = purchase.isAutoRenewing,
        token = purchase.purchaseToken,
        quantity = purchase.quantity,
        purchaseState = when (purchase.purchaseState) {
            Purchase.PurchaseState.UNSPECIFIED_STATE -> PurchaseInfo.PurchaseState.UNSPECIFIED_STATE
            Purchase.PurchaseState.PURCHASED -> PurchaseInfo.PurchaseState.PURCHASED
            Purchase.PurchaseState.PENDING -> PurchaseInfo.PurchaseState.PENDING
            else -> error("Unknown purchase state: " + purchase.purchaseState)
        }
    )

    /**
     * Registered as the client's purchase listener in initialize, so every purchase-flow result
     * comes through here.
     */
    private fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        processPurchases(result, purchases)
    }

    /**
     * Each process resume asks for a refresh, and refreshStoreData drops it while another is still
     * running.
     */
    private fun onLifecycleResume() = refreshStoreData()

    companion object {
        // Key under which the flattened purchase history is kept in the application settings.
        private const val IN_APP_PURCHASE_HISTORY_KEY = "IN_APP_PURCHASE_HISTORY_RECORDS"

        // Lives in the companion, so every instance shares it; acknowledgeIfNeeded reads it.
        private var firstRun = true
    }
}
