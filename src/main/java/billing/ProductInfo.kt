package billing

/**
 * A product as the store knows it: its id (sku).
 */
interface ProductInfo {
    /**
     * Subscriptions are told apart by type, not by sku, when prices are read.
     */
    val sku: String
}
