/*
 * Derives a UserStatus from the configured products and current store purchases, remembering in
 * private shared preferences whether a subscription was ever canceled.
 */
package app.billing

import android.content.Context
import com.zenrolio.foundation.applicationmanagement.market.Product
import inapp.UserStatus
import prefs.boolean

class PaidStatusStorage(context: Context) {
    private val storage = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    /**
     * Persisted flag; nothing here resets it once markSubCanceled sets it.
     */
    private var wasSubCanceled by storage.boolean { "was_sub_canceled" }

    fun resolveStatus(
        products: InAppProducts,
        purchases: List<Product>
    ): UserStatus {
        // Empty purchases give FREE only if no cancel was recorded; otherwise they fall through to
        // CANCELED.
        if (purchases.isEmpty() && !wasSubCanceled) {
            return UserStatus.FREE
        }
        val hasRemoveAds = purchases.any { it == products.removeAds }
        val hasPremium = purchases.any { it in products.premium }
        return when {
            hasRemoveAds && hasPremium -> UserStatus.NO_ADS_PREMIUM
            hasRemoveAds -> UserStatus.NO_ADS
            hasPremium -> UserStatus.PREMIUM
            else -> UserStatus.CANCELED
        }
    }

    fun markSubCanceled() {
        wasSubCanceled = true
    }

    companion object {
        private const val NAME = "user_paid_status"
    }
}
