package consent

/**
 * The outcome of a consent request that [ConsentForm] reports to its [ConsentResultListener].
 */
enum class ConsentReason {
    ALREADY_REQUESTED,
    FAILED_TO_LOAD,
    FAILED_TO_SHOW,
    CONSENT_GRANTED,
    CONSENT_DENIED,
    TIMEOUT,
    ALREADY_OBTAINED,
    NOT_REQUIRED,
}
