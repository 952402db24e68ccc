/*
 * Extends the default in-house banner configuration with the theme resources of the upgrade
 * banner. On a click, the default handling runs first, and the purchase observer is told only when
 * the clicked variant is the remove-ads banner.
 */
package bannerlistener

import appearance.ThemeConfig
import com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.banner.PurchaseUnityBannerClickObserver
import com.zenrolio.foundation.advertising.inhouse.DefaultInHouseConfiguration
import com.zenrolio.foundation.advertising.inhouse.R
import com.zenrolio.foundation.advertising.inhouse.variant.InHouseAdVariant
import com.zenrolio.foundation.advertising.inhouse.variant.RemoveAdsBanner

/**
 * The in-house banners of the Unity banner, with the remove-ads offer; a click on that offer is
 * also reported to the game.
 */
class BannerContainerListener(private val observer: PurchaseUnityBannerClickObserver) : DefaultInHouseConfiguration() {
    override val upgradeBannerConfiguration = ThemeConfig(
        iconId = R.drawable.in_house_upgrade_icon,
        backgroundId = R.drawable.in_house_upgrade_background,
        buttonTextColorId = R.color.in_house_banner_button_text,
        buttonBackgroundColorId = R.color.in_house_banner_button_bg,
        textColorId = R.color.in_house_upgrade_text,
    )

    override fun onClick(variant: InHouseAdVariant) {
        // Every variant gets the default click handling; only the remove-ads variant also reaches
        // the observer.
        super.onClick(variant)
        if (variant is RemoveAdsBanner) {
            observer.onBannerClicked()
        }
    }
}
