package app.serialization

import elements.ElementReaderState
import kotlinx.serialization.descriptors.SerialDescriptor

internal class ElementReader(descriptor: SerialDescriptor) {
    private val reader = ElementReaderState(descriptor, ::readIfAbsent)

    var lastResult = false
        private set

    /**
     * Answers true only for non-optional elements whose descriptor is nullable, and keeps that
     * answer in lastResult for the caller.
     */
    private fun readIfAbsent(descriptor: SerialDescriptor, elementIndex: Int): Boolean {
        lastResult = !descriptor.isElementOptional(elementIndex) && descriptor.getElementDescriptor(elementIndex).isNullable
        return lastResult
    }

    fun markElementIndex(elementIndex: Int) = reader.mark(elementIndex)

    fun getNextIndex() = reader.nextUnmarkedIndex()
}
