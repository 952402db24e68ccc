package app.serialization

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/**
 * Encodes a value with the json configuration and writes the text to the writer.
 */
internal class StreamingEncoder(
    private val writer: JsonWriter,
    private val json: Json,
    private val mode: WriteMode,
    private val modeReuseCache: Array<StreamingEncoder?>,
) {
    /**
     * The whole value is encoded into one string first, then handed to the writer in a single
     * write.
     */
    fun <T> encodeSerializableValue(serializer: SerializationStrategy<T>, value: T) {
        writer.write(json.encodeToString(serializer, value))
    }
}
