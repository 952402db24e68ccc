package app.serialization

/**
 * Where encoded JSON text goes.
 */
internal interface JsonWriter {
    /**
     * Receives one whole encoded value per call, as StreamingEncoder writes it.
     */
    fun write(text: String)
}
