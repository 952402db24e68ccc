package consent

/**
 * Told when the privacy-options form closes, with whether consent is now granted.
 */
interface ConsentDismissListener {
    fun onDismissed(consented: Boolean)

    /**
     * Default no-op, so implementers need only handle onDismissed.
     */
    fun onError() {}
}
