/*
 * Models products as parcelable data classes keyed by sku: a one-off Purchase and five
 * Subscription variants, each meeting ProductInfo through its overridden sku.
 */
package com.zenrolio.foundation.applicationmanagement.market

import billing.ProductInfo
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

public sealed interface Product : ProductInfo, Parcelable {
    @Parcelize
    public data class Purchase(override val sku: String) : Product

    /**
     * Sealed, so a when over Subscription can be exhaustive without else; adding a variant breaks
     * such whens until it is handled.
     */
    public sealed interface Subscription : Product {
        @Parcelize
        public data class Weekly(override val sku: String) : Subscription

        @Parcelize
        public data class Monthly(override val sku: String) : Subscription

        @Parcelize
        public data class Trimonthly(override val sku: String) : Subscription

        @Parcelize
        public data class Semiannual(override val sku: String) : Subscription

        @Parcelize
        public data class Annual(override val sku: String) : Subscription
    }
}
