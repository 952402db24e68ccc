package elements

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder

/**
 * Remembers which elements of a class were read, so that the absent ones can still be handled.
 */
internal class ElementReaderState(
    private val descriptor: SerialDescriptor,
    private val readIfAbsent: (SerialDescriptor, Int) -> Boolean,
) {
    /**
     * One flag per descriptor element; an index must be below elementsCount.
     */
    private val marked = BooleanArray(descriptor.elementsCount)

    fun mark(index: Int) {
        marked[index] = true
    }

    /**
     * Marks and returns the next unread element that readIfAbsent accepts, or DECODE_DONE.
     */
    fun nextUnmarkedIndex(): Int {
        for (index in marked.indices) {
            if (!marked[index]) {
                // Marked even when rejected, so each element is offered to readIfAbsent at most
                // once and the loop ends.
                marked[index] = true
                if (readIfAbsent(descriptor, index)) return index
            }
        }
        return CompositeDecoder.DECODE_DONE
    }
}
