package ratingcore

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Tells the host (collectors of events) how the rating prompt ended.
 */
object RatingResultDispatcher {
    /**
     * No replay: events emitted with no collector are lost; tryEmit never suspends.
     */
    private val flow = MutableSharedFlow<Any>(extraBufferCapacity = 8)
    val events: SharedFlow<Any> = flow

    fun dispatch(event: Any) {
        flow.tryEmit(event)
    }
}
