/*
 * Singleton that connects a purchase client to local storage and fans billing events out to
 * registered StatusUpdaters. initialize must be called once before getInstance; the constructor
 * registers a listener whose product-load callback reconciles store purchases with locally saved
 * ones, saving or removing entries and notifying updaters. Updaters added later get the current
 * state replayed immediately, and every notification ends by logging the client's paid status as
 * an analytics user property.
 */
package app.billing

import analytics.Analytics
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.zenrolio.androidx.lifecycle.doOnDestroy
import com.zenrolio.foundation.applicationmanagement.market.Product
import billing.ProductInfo
import inapp.PurchaseError
import inapp.PurchaseStorage
import inapp.StatusUpdater

class PurchaseManager private constructor(
  private val billingClient: PurchaseClient,
  private val storage: PurchaseStorage,
  private val inHouseConfiguration: PurchaseCallbacks,
) {

  /**
   * Listeners notified of every billing event; each is removed when its lifecycle owner is
   * destroyed.
   */
  private val statusUpdaters = mutableListOf<StatusUpdater>()
  /**
   * True after an error that arrived while ownedProducts was empty, cleared by the next successful
   * product load.
   */
  private var connectFailed = false
  private val ownedProducts = mutableSetOf<Product>()

  init {
      billingClient.initialize(object : PurchaseListener {
        override fun onError(
          error: PurchaseError,
          message: String?,
          isOptional: Boolean
        ) {
          // An error after products were tracked doesn't mark the connection as failed.
          if (ownedProducts.isEmpty()) {
            connectFailed = true
          }
          statusUpdaters.forEach { it.onError(error, message, isOptional) }
        }

        override fun onProductsLoaded(
          productsList: List<Product>,
          purchases: List<String>,
        ) {
          connectFailed = false
          refreshPurchases(productsList, purchases)
        }

      override fun onPurchased(product: ProductInfo) {
        storage.save(product)
        dispatchPurchased(product)
      }
    })
  }

  val userStatus
    get() = billingClient.getPaidStatus()

  fun isPurchased(product: ProductInfo) = storage.isPurchased(product)

  fun onActivityResult(requestCode: Int, resultCode: Int, data: Any?) {
    // data must be null or an Intent, otherwise the cast throws ClassCastException.
    billingClient.onActivityResult(requestCode, resultCode, data as Intent?)
  }

  fun purchase(activity: Activity, product: ProductInfo, flowType: String?) {
    billingClient.purchase(activity, product, flowType)
  }

  val inHouseConfigurationListener get() = inHouseConfiguration

  /**
   * Replays current state to the new updater: products if the client is ready, the connect error
   * if it failed, else it waits for the next product load.
   */
  fun addStatusUpdater(lifecycleOwner: LifecycleOwner, statusUpdater: StatusUpdater) {
    statusUpdaters += statusUpdater
    lifecycleOwner.lifecycle.doOnDestroy { statusUpdaters.remove(statusUpdater) }
    when {
      billingClient.isReady -> notifyStatusUpdaters(listOf(statusUpdater))
      connectFailed -> statusUpdater.onError(
        PurchaseError.FailedToConnect,
        "Client failed to connect",
        false
      )
      else -> Analytics.getInstance().getLogger().log("Purchase client is not connected yet, waiting...")
    }
  }

  private fun notifyStatusUpdaters(updaters: List<StatusUpdater>) {
    // Products for which getProductPrice returns null are left out.
    val products = billingClient.products.mapNotNull(billingClient::getProductPrice).toList()
    updaters.forEach { it.onProductsUpdated(products) }
    reportUserStatus()
  }

  private fun notifyPurchaseUpdated(product: ProductInfo) {
    statusUpdaters.forEach { it.onPurchaseUpdated(product) }
    reportUserStatus()
  }

  private fun notifyPurchaseCanceled(product: Product) {
    statusUpdaters.forEach { it.onPurchaseCanceled(product) }
    reportUserStatus()
  }

  private fun dispatchPurchased(product: ProductInfo) {
    statusUpdaters.forEach { it.onPurchased(product) }
    reportUserStatus()
  }

  private fun reportUserStatus() {
    Analytics.getInstance().getLogger().setUserProperty("user_status", userStatus.value)
  }

  /**
   * Branches are checked in order, so a product saved locally and reported by the store takes the
   * second branch.
   */
  private fun refreshPurchases(liveProducts: List<Product>, purchasedProducts: List<String>) {
    ownedProducts.clear()
    billingClient.products.forEach { product ->
      when {
        // Saved locally as purchased, but missing from the store's purchases
        isPurchased(product) && product.sku !in purchasedProducts -> {
          // The test SKU is skipped here, so it is never removed from storage; return@forEach
          // moves to the next product.
          if (product.sku == "android.test.purchased") return@forEach

          storage.remove(product)
          notifyPurchaseCanceled(product)
          ownedProducts += product
        }
        // Purchased at the store; save it locally if not yet known
        product.sku in purchasedProducts -> {
          if (!isPurchased(product)) {
            storage.save(product)
            notifyPurchaseUpdated(product)
          }
        }
        product in liveProducts -> {
          ownedProducts += product
        }
        else -> {
          Analytics.getInstance().getLogger().log("Found unknown sku: ${product.sku} ")
        }
      }
    }
    // Every registered updater then gets the refreshed product list.
    notifyStatusUpdaters(statusUpdaters)
  }

  companion object {
    private var instance: PurchaseManager? = null

    @JvmStatic
    fun getInstance() = requireNotNull(instance)

    @JvmStatic
    fun requireInstance() = getInstance()

    @JvmStatic
    fun initialize(config: InAppPurchaseConfig) {
      // A second call throws IllegalStateException; getInstance before this throws
      // IllegalArgumentException.
      check(instance == null) { "Already initialized" }
      instance = PurchaseManager(config.client, config.storage, config.inHouseConfiguration)
    }
  }
}
