package com.zenrolio.foundation.advertising.inhouse

/** Apps the host does not want promoted. */
object InHouseAdProvider {
    val excludedApps: MutableSet<CrossPromoBannerApp> = HashSet()

    fun isAppExcluded(app: CrossPromoBannerApp) = app in excludedApps
}
