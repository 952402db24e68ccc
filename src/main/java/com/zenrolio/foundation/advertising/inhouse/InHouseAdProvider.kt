package com.zenrolio.foundation.advertising.inhouse

/** Apps the host does not want promoted; this host excludes none. */
object InHouseAdProvider {
    /**
     * Always false, so no app is filtered out.
     */
    fun isAppExcluded(app: CrossPromoBannerApp) = false
}
