package purchase

import app.billing.PurchaseManager
import inapp.UserStatus

/**
 * Any status other than FREE counts, CANCELED included.
 */
object PurchaseState {
    /** True once the user bought ad removal or premium. */
    @JvmStatic
    fun isPurchased(): Boolean = PurchaseManager.getInstance().userStatus != UserStatus.FREE
}
