/*
 * Forwards each lifecycle event to action and unregisters itself from lifecycle the first time
 * action returns true; both lateinit fields must be set before the observer is registered, or the
 * first event throws.
 */
package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class DoOnEventOnceObserver : LifecycleEventObserver {
    lateinit var lifecycle: Lifecycle
    lateinit var action: (LifecycleOwner, Lifecycle.Event) -> Boolean

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        if (action(source, event)) {
            lifecycle.removeObserver(this)
        }
    }
}
