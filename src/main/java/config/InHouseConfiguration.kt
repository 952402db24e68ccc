package config

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import appearance.ThemeConfig
import com.zenrolio.foundation.advertising.inhouse.DefaultInHouseConfiguration
import views.ThemeableView

/**
 * Supplies the in-house view of a banner slot. The subscription and remove-ads banners are offered
 * only when their configuration is given.
 */
interface InHouseConfiguration {
    /**
     * Null by default, which leaves the subscription banner out.
     */
    val subscriptionBannerConfiguration: SubscriptionBannerConfiguration?
        get() = null

    /**
     * Null by default, which leaves the remove-ads banner out.
     */
    val upgradeBannerConfiguration: ThemeConfig?
        get() = null

    /**
     * Nullable, so a slot may get no in-house view.
     */
    fun createView(activity: Activity, context: Context, container: ViewGroup, isDarkTheme: Boolean): ThemeableView?

    companion object {
        @JvmStatic
        fun createDefault(): InHouseConfiguration = DefaultInHouseConfiguration()
    }
}

enum class SubscriptionIcon { STAR, CROWN, DIAMOND, SHINE }

/** Look of the subscription banner: icon, title string, text colour and background drawable (with a -night variant). */
class SubscriptionBannerConfiguration(
    val icon: SubscriptionIcon,
    val titleResId: Int,
    val colorResId: Int,
    val backgroundResId: Int,
)
