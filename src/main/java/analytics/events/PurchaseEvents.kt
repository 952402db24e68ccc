/*
 * Builds purchase-flow analytics events as CustomEvent values. Every event carries the caller's
 * placement string, and completion and initiation also carry the product, so one placement can be
 * followed from open to close.
 */
package analytics.events

internal object PurchaseEvents {
    fun purchaseClose(placement: String) = CustomEvent(
        "PurchaseClose",
        EventParam.ofString("placement", placement)
    )

    fun purchaseComplete(product: String, placement: String): CustomEvent {
        return CustomEvent(
            "PurchaseComplete",
            EventParam.ofString("product", product),
            EventParam.ofString("placement", placement)
        )
    }

    /**
     * The durationRange argument is reported under the key timeRange, so queries on this event
     * must use that key.
     */
    fun purchaseInitiate(
        product: String,
        placement: String,
        durationRange: String,
    ): CustomEvent {
        return CustomEvent(
            "PurchaseInitiate",
            EventParam.ofString("product", product),
            EventParam.ofString("placement", placement),
            EventParam.ofString("timeRange", durationRange)
        )
    }

    fun purchaseOpen(placement: String): CustomEvent {
        return CustomEvent(
            "PurchaseOpen",
            EventParam.ofString("placement", placement)
        )
    }

    /**
     * Carries only the placement, with no error detail attached.
     */
    fun purchaseOpenError(placement: String): CustomEvent {
        return CustomEvent(
            "PurchaseOpenError",
            EventParam.ofString("placement", placement)
        )
    }

    fun purchaseReadyToPurchase(placement: String): CustomEvent {
        return CustomEvent(
            "PurchaseReadyToPurchase",
            EventParam.ofString("placement", placement)
        )
    }
}
