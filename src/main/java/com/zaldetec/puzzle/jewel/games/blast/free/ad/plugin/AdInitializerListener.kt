/*
 * Callback that InitializeNotifier invokes when the registry runs it.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin

import androidx.annotation.Keep

@Keep
interface AdInitializerListener {
    fun onInitialized()
}
