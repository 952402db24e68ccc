package com.zenrolio.foundation.android.userinteraction.purchase

/**
 * Implemented by the application delegate to give the paywall its config when it is opened without one.
 */
public interface PurchaseConfigProvider {
    /**
     * Non-null property, read when the paywall opens without a config.
     */
    public val purchaseConfig: PurchaseConfig
}
