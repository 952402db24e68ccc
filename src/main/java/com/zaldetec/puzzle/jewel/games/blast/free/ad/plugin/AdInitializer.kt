/*
 * Starts the ad provider registry from Unity. initialize posts a task to the main looper, and that
 * task passes the current Unity activity and an InitializeNotifier wrapping the caller's listener
 * to AdProviderRegistry.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin

import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.unity3d.player.UnityPlayer
import ads.init.AdProviderRegistry

@Keep
object AdInitializer {
    @JvmStatic
    fun initialize(listener: AdInitializerListener) {
        Handler(Looper.getMainLooper())
            .postDelayed(object : Runnable {
                override fun run() {
                    AdProviderRegistry.initialize(
                        UnityPlayer.currentActivity, InitializeNotifier(listener)
                    )
                }
            }, 0)
    }
}
