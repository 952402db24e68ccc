/*
 * Tracks the serializer's position as a stack and renders it as a path like "$.tags[2]". Each
 * level is either a descriptor, with its current element index stored in indices, or a pushed key
 * value marked by index -2. An index of -1 means no element has been set yet.
 */
package app.serialization

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind

internal class JsonPathTracker {
    private var values = arrayOfNulls<Any?>(8)
    private var indices = IntArray(8) { -1 }

    private var top = -1

    private fun grow() {
        // Called only when top equals the size, so 8 slots grow to 16.
        val newLength = top * 2
        values = values.copyOf(newLength)
        indices = indices.copyOf(newLength)
    }

    fun buildPath(): String {
        return buildString {
            append("$")
            for (i in 0..top) {
                when (val node = values[i]) {
                    is SerialDescriptor -> {
                        if (node.kind == StructureKind.LIST) {
                            // List levels print an index only after setIndex has run on them.
                            if (this@JsonPathTracker.indices[i] != -1) {
                                append("[")
                                append(this@JsonPathTracker.indices[i])
                                append("]")
                            }
                        } else {
                            val lastIdx = this@JsonPathTracker.indices[i]
                            if (lastIdx >= 0) {
                                append(".")
                                append(node.getElementName(lastIdx))
                            }
                        }
                    }
                    // A key replaced by markNullValue contributes nothing to the path.
                    Placeholder -> {}
                    else -> {
                        // Key values render in brackets, so "id" becomes ['id'].
                        append("[")
                        append("'")
                        append(node)
                        append("'")
                        append("]")
                    }
                }
            }
        }
    }

    fun pop() {
        // A key level is popped together with the level below it. With top 1 holding a key, the
        // index resets, top falls to 0, and then falls to -1.
        if (indices[top] == -2) {
            indices[top] = -1
            top--
        }
        if (top != -1) {
            top--
        }
    }

    fun push(serialDesc: SerialDescriptor) {
        top++
        if (top == values.size) grow()
        values[top] = serialDesc
    }

    fun markNullValue() {
        if (indices[top] == -2) {
            values[top] = Placeholder
        }
    }

    fun pushValue(value: Any?) {
        // A second key at the same level overwrites the previous one instead of stacking.
        if (indices[top] != -2) {
            top++
            if (top == values.size) grow()
        }
        values[top] = value
        indices[top] = -2
    }

    fun setIndex(index: Int) {
        indices[top] = index
    }

    override fun toString(): String {
        return buildPath()
    }

    private object Placeholder
}
