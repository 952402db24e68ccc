/*
 * Callbacks for a rewarded ad that is being shown: it is displayed, it is dismissed, or the reward
 * is earned.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.rewarded

import androidx.annotation.Keep

@Keep
interface RewardShowingListener {

    fun onDisplay()

    fun onDismiss()

    fun onRewardedEarned()
}
