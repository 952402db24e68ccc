/*
 * Title and summary text that one feature row displays.
 */
package purchase.ui

internal data class PurchaseFeature(val title: String, val summary: String)
