/*
 * Callbacks that report how a rewarded ad load ended: failure with a message, or success.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin.rewarded

import androidx.annotation.Keep

@Keep
interface RewardLoadingListener {

    fun onError(errorMessage: String)

    fun onLoad()
}
