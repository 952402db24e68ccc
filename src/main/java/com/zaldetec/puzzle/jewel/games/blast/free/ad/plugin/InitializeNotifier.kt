/*
 * Adapts an AdInitializerListener to Runnable so the registry can trigger onInitialized.
 */
package com.zaldetec.puzzle.jewel.games.blast.free.ad.plugin

internal class InitializeNotifier(private val listener: AdInitializerListener) : Runnable {
    override fun run() {
        listener.onInitialized()
    }

}
