/*
 * Builds the analytics events sent by the consent flow, each a CustomEvent with a fixed name and
 * string parameters. The form type integer is sent as its decimal text under "type". Elapsed
 * durations are cut to whole milliseconds and passed to DurationBuckets, so a bucket label is
 * reported rather than the raw time.
 */
package consent

import analytics.events.CustomEvent
import analytics.events.DurationBuckets
import analytics.events.EventParam
import kotlin.time.Duration

object ConsentEvents {
    /**
     * The boolean only chooses between the two event names; both carry the same single "type"
     * parameter.
     */
    fun agreedEvent(accepted: Boolean, formType: Int) = CustomEvent(
        if (accepted) "GoogleConsentFormAgreed" else "GoogleConsentFormDisagreed",
        EventParam.ofString("type", formType.toString())
    )

    fun loadEvent(duration: Duration, formType: Int) = CustomEvent(
        "GoogleConsentFormLoad",
        EventParam.ofString("timeRange", DurationBuckets.bucketDurationMillis(duration.inWholeMilliseconds)),
        EventParam.ofString("type", formType.toString())
    )

    fun showEvent(placement: String, formType: Int) = CustomEvent(
        "GoogleConsentFormShow",
        EventParam.ofString("placement", placement),
        EventParam.ofString("type", formType.toString())
    )

    fun requestEvent(formType: Int) = CustomEvent(
        "GoogleConsentFormRequest",
        EventParam.ofString("type", formType.toString())
    )

    fun consentRequestEvent(formType: Int) = CustomEvent(
        "GoogleConsentRequest",
        EventParam.ofString("type", formType.toString())
    )

    fun statusErrorEvent(formType: Int) = CustomEvent(
        "GoogleConsentStatusError",
        EventParam.ofString("type", formType.toString())
    )

    fun statusUpdateEvent(duration: Duration, formType: Int) = CustomEvent(
        "GoogleConsentStatusUpdate",
        EventParam.ofString("timeRange", DurationBuckets.bucketDurationMillis(duration.inWholeMilliseconds)),
        EventParam.ofString("type", formType.toString())
    )

    fun errorEvent(formType: Int) = CustomEvent(
        "GoogleConsentFormError",
        EventParam.ofString("type", formType.toString())
    )

    fun errorShowEvent(formType: Int) = CustomEvent(
        "GoogleConsentFormErrorShow",
        EventParam.ofString("type", formType.toString())
    )

    /**
     * Unlike the other events, this one has no "type" parameter and sends the error text
     * unchanged.
     */
    fun privacyErrorShowEvent(error: String) = CustomEvent(
        "GooglePrivacyFormErrorShow",
        EventParam.ofString("error", error)
    )
}
