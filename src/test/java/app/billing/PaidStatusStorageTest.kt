/*
 * Checks that PaidStatusStorage turns the owned products into a UserStatus and keeps a
 * canceled-subscription mark across instances. resolveStatus takes the InAppProducts set and the
 * list of owned products. The second test marks a cancel on one instance and reads it back through
 * a new instance made on the same application.
 */
package app.billing

import android.app.Application
import com.zenrolio.foundation.applicationmanagement.market.Product
import inapp.UserStatus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaidStatusStorageTest {
    private val removeAds = Product.Purchase("remove_ads")
    private val premium = Product.Subscription.Monthly("premium_monthly")
    private val coins = Product.Purchase("coins")
    private val products = InAppProducts(removeAds, listOf(premium), coins)
    /**
     * Built on Robolectric's application, so a second instance made on that application reads what
     * this one stored.
     */
    private val storage = PaidStatusStorage(RuntimeEnvironment.getApplication())

    @Test
    fun statusFollowsTheOwnedProducts() {
        assertEquals(UserStatus.FREE, storage.resolveStatus(products, emptyList()))
        assertEquals(UserStatus.NO_ADS, storage.resolveStatus(products, listOf(removeAds)))
        assertEquals(UserStatus.PREMIUM, storage.resolveStatus(products, listOf(premium)))
        assertEquals(UserStatus.NO_ADS_PREMIUM, storage.resolveStatus(products, listOf(premium, removeAds)))
        // Owning only a product that is neither removeAds nor premium counts as canceled.
        assertEquals(UserStatus.CANCELED, storage.resolveStatus(products, listOf(coins)))
    }

    @Test
    fun aCanceledSubscriptionIsRememberedAcrossInstances() {
        storage.markSubCanceled()

        val reopened = PaidStatusStorage(RuntimeEnvironment.getApplication())
        assertEquals(UserStatus.CANCELED, reopened.resolveStatus(products, emptyList()))
        // Owning the premium subscription still yields PREMIUM while the cancel mark is stored;
        // the mark shows up with an empty owned list.
        assertEquals(UserStatus.PREMIUM, reopened.resolveStatus(products, listOf(premium)))
    }
}
