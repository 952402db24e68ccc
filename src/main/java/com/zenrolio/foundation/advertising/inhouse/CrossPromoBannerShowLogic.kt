/*
 * Chooses the next in-house banner, rotating through subscribe, cross-promotion and purchase
 * banners. The rotation is kept in flags and promoted-app records in InHouseSettings, which
 * selection reads and rewrites on every call. Cross-promotion takes candidates only from the
 * current priority group; once that group runs out, the records are cleared and the group is
 * advanced. The protected open checks let a subclass replace the package, install, exclusion and
 * localization lookups.
 */
package com.zenrolio.foundation.advertising.inhouse

import android.content.Context
import config.InHouseConfiguration
import util.PackageUtils
import resources.ResourceUtils
import purchase.PurchaseState

open class CrossPromoBannerShowLogic @JvmOverloads constructor(
    private val context: Context,
    private val inHouseConfiguration: InHouseConfiguration,
    private val settings: InHouseSettings = InHouseSettings()
) {

    private fun clearSettings() {
        settings.subscribeBannerWasShown = false
        settings.crossPromoBannerWasShown = false
    }

    /**
     * The order is fixed: subscribe first, then cross-promotion, then purchase. Each shown banner
     * sets a flag so that the next call moves on to the next step.
     */
    private fun selectBannerToShowInternal(): BannerToShow {
        if (shouldShowSubscribeBanner()) {
            settings.subscribeBannerWasShown = true
            return BannerToShow.Subscribe
        }

        // Cross-promotion is offered at most once per cycle, and the cycle ends when clearSettings
        // resets this flag.
        if (!settings.crossPromoBannerWasShown) {
            val thisAppPackageName = getThisAppPackageName()
            // A candidate must not be excluded, not yet promoted in this group, not installed, and
            // localized, and it must not be this app itself.
            val notInstalledApps = CrossPromoBannerApp.entries
                .asSequence()
                .filter { !isAppExcluded(it) }
                .filter { !settings.getAppWasPromoted(it) }
                .filter { !isApplicationInstalled(it) }
                .filter { isLocalized(it) }
                .filter { it.zenrolioApp.packageName != thisAppPackageName }
                .toList()

            val priorityGroup: InHouseAppPriority = settings.inHouseBannerPriorityGroup
            val highPriorityNotInstalledApps = notInstalledApps.filter {
                it.priority == priorityGroup
            }

            val appToShow = highPriorityNotInstalledApps.randomOrNull()
            if (appToShow != null) {
                settings.crossPromoBannerWasShown = true
                // If this was the group's last candidate, the group is reset instead of being
                // marked. For example, with three candidates, two are shown and marked in turn;
                // when the third is shown, all marks are cleared and the group is advanced.
                if (highPriorityNotInstalledApps.size == 1) {
                    settings.clearAllAppWasPromoted()
                    settings.updatePriorityGroup()
                } else {
                    settings.setAppWasPromoted(appToShow)
                }

                if (!shouldShowUpgradeBanner()) {
                    // No purchase banner follows, so the next cycle starts again with the subscribe banner
                    clearSettings()
                }
                return BannerToShow.Promote(appToShow)
            }
            // No candidate is left in this group, so the group is reset and advanced, and this
            // call goes on to the purchase check.
            settings.clearAllAppWasPromoted()
            settings.updatePriorityGroup()
        }

        if (shouldShowUpgradeBanner()) {
            clearSettings()
            return BannerToShow.Purchase
        }

        clearSettings()
        return BannerToShow.Nothing
    }

    /**
     * A second pass runs when the first returns Nothing, because that pass has already cleared
     * flags and may have changed the group. For example, a purchased user whose group has no
     * candidates gets Nothing on the first pass, while the second pass searches the new group and
     * may return Promote.
     */
    fun selectBannerToShow() = selectBannerToShowInternal()
        .takeIf { it != BannerToShow.Nothing }
        ?: selectBannerToShowInternal()

    /**
     * The subscribe banner needs three things: no purchase, a subscription configuration, and no
     * subscribe banner shown yet in this cycle.
     */
    private fun shouldShowSubscribeBanner() = !PurchaseState.isPurchased()
            && inHouseConfiguration.subscriptionBannerConfiguration != null
            && !settings.subscribeBannerWasShown

    /**
     * Unlike the subscribe check, this has no per-cycle flag, so it can match on every pass that
     * reaches it.
     */
    private fun shouldShowUpgradeBanner() = !PurchaseState.isPurchased()
            && inHouseConfiguration.upgradeBannerConfiguration != null

    protected open fun getThisAppPackageName(): String = context.packageName
    protected open fun isAppExcluded(app: CrossPromoBannerApp) = InHouseAdProvider.isAppExcluded(app)
    protected open fun isApplicationInstalled(app: CrossPromoBannerApp): Boolean {
        return PackageUtils.isInstalled(context, app.zenrolioApp.packageName)
    }

    protected open fun isLocalized(app: CrossPromoBannerApp): Boolean {
        // An app counts as localized only when both its title and its description resources exist.
        return ResourceUtils.hasResource(context, app.titleResId) && ResourceUtils.hasResource(context, app.descriptionResId)
    }
}
