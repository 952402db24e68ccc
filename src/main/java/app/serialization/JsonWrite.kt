/*
 * Encodes value with serializer directly into writer through a StreamingEncoder that starts in
 * object mode, with one empty slot per WriteMode.
 */
package app.serialization

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

internal fun <T> Json.encodeTo(writer: JsonWriter, serializer: SerializationStrategy<T>, value: T) {
    StreamingEncoder(writer, this, WriteMode.OBJ, arrayOfNulls(WriteMode.values().size))
        .encodeSerializableValue(serializer, value)
}
