/*
 * Hooks for placement open and close events, defaulting to no-ops, plus an enabled flag each
 * implementation must supply.
 */
package app.billing

import android.app.Activity

interface PurchaseCallbacks {
  fun onPlacementOpened(
    activity: Activity,
    placement: String,
  ) = Unit

  fun onPlacementClosed(
    activity: Activity,
    placement: String,
  ) = Unit

  fun isEnabled(): Boolean

  // Names the ad callers use for isEnabled.
  fun shouldShowAds(): Boolean = isEnabled()

  fun isAdsAllowed(): Boolean = isEnabled()
}
