/*
 * The ways a purchase attempt can fail or be canceled.
 */
package inapp

enum class PurchaseError {
    FailedToConnect,
    FailedToQuery,
    FailedToPurchase,
    PurchaseFlowCanceled,
}
