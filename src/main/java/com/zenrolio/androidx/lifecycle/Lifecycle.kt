/*
 * Extension helpers that attach observers to a Lifecycle and return them so callers can later
 * remove them. The persistent helpers build on observeLifecycle or a raw LifecycleEventObserver,
 * while the Once helpers build on the private observeLifecycleOnce. Each helper registers its
 * observer at once through addObserver, which in AndroidX replays the events needed to reach the
 * current state, so a doOnStart on an already resumed lifecycle runs its action during the call.
 */
package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

public inline fun Lifecycle.doOnStart(
    crossinline action: (LifecycleOwner) -> Unit,
): LifecycleObserver {
    return observeLifecycle(onStart = action)
}

public inline fun Lifecycle.doOnResume(
    crossinline action: (LifecycleOwner) -> Unit,
): LifecycleObserver {
    return observeLifecycle(onResume = action)
}

public inline fun Lifecycle.doOnDestroy(
    crossinline action: (LifecycleOwner) -> Unit,
): LifecycleObserver {
    return observeLifecycle(onDestroy = action)
}

public inline fun Lifecycle.doOnEvent(
    crossinline action: (LifecycleOwner, Lifecycle.Event) -> Unit,
): LifecycleObserver {
    // Receives every event, including the catch-up events replayed by addObserver, and stays
    // registered until the caller removes the returned observer.
    return LifecycleEventObserver { owner, event -> action(owner, event) }.also(this::addObserver)
}

public fun Lifecycle.doOnResumeOnce(
    action: (LifecycleOwner) -> Unit,
): LifecycleObserver {
    // On an already resumed lifecycle the replayed ON_RESUME runs the action and removes the
    // observer before this call returns.
    return observeLifecycleOnce(onResume = action)
}

public fun Lifecycle.doOnDestroyOnce(
    action: (LifecycleOwner) -> Unit,
): LifecycleObserver {
    return observeLifecycleOnce(onDestroy = action)
}

/**
 * Runs the block now if the owner is started, else on its next start; never once it is destroyed.
 */
public fun Lifecycle.runWithOwner(block: () -> Unit) {
    when {
        // Runs synchronously on the caller's thread, and no observer is added.
        currentState.isAtLeast(Lifecycle.State.STARTED) -> block()
        // Covers INITIALIZED and CREATED: the catch-up replay stops short of ON_START, so the
        // block waits for the real start.
        currentState != Lifecycle.State.DESTROYED -> observeLifecycleOnce(onStart = { block() })
    }
}

/**
 * Inline with crossinline because the lambdas are captured inside an anonymous observer; unset
 * callbacks default to empty lambdas, and the observer stays registered until removed through the
 * returned value.
 */
public inline fun Lifecycle.observeLifecycle(
    crossinline onCreate: (LifecycleOwner) -> Unit = { },
    crossinline onResume: (LifecycleOwner) -> Unit = { },
    crossinline onPause: (LifecycleOwner) -> Unit = { },
    crossinline onStart: (LifecycleOwner) -> Unit = { },
    crossinline onStop: (LifecycleOwner) -> Unit = { },
    crossinline onDestroy: (LifecycleOwner) -> Unit = { },
): LifecycleObserver {
    return object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            onCreate.invoke(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            onStart.invoke(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            onResume.invoke(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            onPause.invoke(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            onStop.invoke(owner)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            onDestroy.invoke(owner)
        }
    }.also(this::addObserver)
}

/** Each callback that is set removes the observer right before it runs. */
private fun Lifecycle.observeLifecycleOnce(
    onCreate: ((LifecycleOwner) -> Unit)? = null,
    onResume: ((LifecycleOwner) -> Unit)? = null,
    onPause: ((LifecycleOwner) -> Unit)? = null,
    onStart: ((LifecycleOwner) -> Unit)? = null,
    onStop: ((LifecycleOwner) -> Unit)? = null,
    onDestroy: ((LifecycleOwner) -> Unit)? = null,
): LifecycleObserver {
    // A callback left null leaves the observer registered on its event, so only set callbacks
    // count; with several set, the first one reached removes the observer and the rest never run.
    return object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            onCreate?.let {
                // Removing before invoking keeps the action from running again if it throws or
                // triggers further lifecycle events re-entrantly.
                removeObserver(this)
                it(owner)
            }
        }

        override fun onStart(owner: LifecycleOwner) {
            onStart?.let {
                removeObserver(this)
                it(owner)
            }
        }

        override fun onResume(owner: LifecycleOwner) {
            onResume?.let {
                removeObserver(this)
                it(owner)
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            onPause?.let {
                removeObserver(this)
                it(owner)
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            onStop?.let {
                removeObserver(this)
                it(owner)
            }
        }

        override fun onDestroy(owner: LifecycleOwner) {
            onDestroy?.let {
                removeObserver(this)
                it(owner)
            }
        }
    }.also(this::addObserver)
}
