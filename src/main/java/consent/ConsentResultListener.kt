/*
 * Receives the outcome of a consent request as one ConsentReason value.
 */
package consent

interface ConsentResultListener {
    fun onResult(consentReason: ConsentReason)
}
