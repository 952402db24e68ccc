package interaction

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each posted event to every listener added, in the order they were added.
 */
object InteractionEvents {
    /**
     * Copy-on-write lets listeners be added or removed while an event is being posted.
     */
    val listeners = CopyOnWriteArrayList<(Any) -> Unit>()

    fun post(event: Any) = listeners.forEach { it(event) }
}
