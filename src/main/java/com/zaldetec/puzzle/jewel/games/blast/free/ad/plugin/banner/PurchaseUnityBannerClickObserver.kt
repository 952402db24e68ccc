package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.banner

import androidx.annotation.Keep

/**
 * Kept for Unity; carries banner click events back to the game.
 */
@Keep
interface PurchaseUnityBannerClickObserver {
    fun onBannerClicked()
}
