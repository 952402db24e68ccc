package app.serialization

/**
 * The kind of JSON structure being written.
 */
internal enum class WriteMode {
    /**
     * Internal, like StreamingEncoder, which takes one as its mode.
     */
    OBJ,
    LIST,
    MAP,
    POLY_OBJ,
}
