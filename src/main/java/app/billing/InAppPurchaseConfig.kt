/*
 * Bundles the purchase client, local purchase storage and callbacks that
 * PurchaseManager.initialize consumes.
 */
package app.billing

import billing.InAppPurchaseManager
import inapp.PurchaseStorage
import inapp.PurchaseStorageImpl

data class InAppPurchaseConfig(
  val client: PurchaseClient,
  val storage: PurchaseStorage,
  val inHouseConfiguration: PurchaseCallbacks,
) {
  companion object {
    /**
     * Built on first access; creates two separate PurchaseStorageImpl instances and callbacks
     * reporting disabled.
     */
    val defaultConfig by lazy { InAppPurchaseConfig(InAppPurchaseManager(InAppProducts(null, emptyList()), PurchaseStorageImpl()), PurchaseStorageImpl(), object : PurchaseCallbacks {
      override fun isEnabled(): Boolean = false
    }) }
  }
}
