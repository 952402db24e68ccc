/*
 * Records subscription state per product in a key-value store and logs analytics events from it,
 * with every key formed from a fixed prefix plus the product's SKU. saveSubscription marks a
 * product as subscribed and, when both are known, keeps its currency and price. checkRenewal does
 * nothing until that mark exists, then logs trial completion once and each new renewal count.
 * reportCancellation classifies the cancellation by comparing prices, logs it and clears every key
 * for the product.
 */
package com.zenrolio.foundation.applicationmanagement.market;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.events.CustomEvent;
import analytics.events.EventParam;
import analytics.events.UsageLogger;
import storage.KeyValueStore;

public class SubscriptionTracker {

    @NonNull
    private final UsageLogger eventLogger;

    @NonNull
    private final KeyValueStore store;

    public SubscriptionTracker(@NonNull KeyValueStore keyValueStore, @NonNull UsageLogger usageLogger) {
        this.store = keyValueStore;
        this.eventLogger = usageLogger;
    }

    public void checkRenewal(Product.Subscription subscription, long purchaseTimeMillis) {
        String productId = subscription.getSku();
        if (!this.store.contains("subscribed" + productId)) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The trial counts as complete once seven days have passed
        if (!this.store.getBoolean("trial_complete" + productId, false) && currentTimeMillis - purchaseTimeMillis > 604800000) {
            this.eventLogger.log(new CustomEvent("TrialComplete", EventParam.ofString("product", productId)));
            this.store.putBoolean("trial_complete" + productId, true);
        }
        long durationMillis = SubscriptionDurationKt.getDurationMillis(subscription);
        if (durationMillis > 0) {
            // Counts whole periods elapsed since purchase; for a 30-day duration and 65 days
            // elapsed this is 2, producing the event SubscriptionRenew2. The durationMillis > 0
            // check above avoids division by zero.
            long renewCount = (currentTimeMillis - purchaseTimeMillis) / durationMillis;
            if (renewCount > 0) {
                long reportedRenewCount = this.store.getLong("renew_reported" + productId, 0L);
                // Comparing with the last reported count logs each count once, even when
                // checkRenewal runs many times within one period.
                if (renewCount != reportedRenewCount) {
                    this.eventLogger.log(new CustomEvent("SubscriptionRenew" + renewCount, EventParam.ofString("product", productId)));
                    this.store.putLong("renew_reported" + productId, renewCount);
                }
            }
        }
    }

    public void reportCancellation(Product.Subscription subscription, String currencyCode, Long priceMicros) {
        String productId = subscription.getSku();
        String cancelType = "other";
        // Without a new currency and price, with a different saved currency, or with no saved
        // price, the type stays other; saved 4990000 micros and new 5990000 in the same currency
        // gives price_increased.
        if (currencyCode != null && priceMicros != null) {
            String storedCurrencyCode = this.store.getString("currency_code" + productId);
            long storedPriceMicros = this.store.getLong("price_micros" + productId, 0L);
            if (currencyCode.equals(storedCurrencyCode) && storedPriceMicros != 0) {
                if (priceMicros.longValue() > storedPriceMicros) {
                    cancelType = "price_increased";
                } else if (priceMicros.longValue() < storedPriceMicros) {
                    cancelType = "price_decreased";
                }
            }
        }
        this.eventLogger.log(new CustomEvent("SubscriptionCancel", EventParam.ofString("product", productId), EventParam.ofString("type", cancelType)));
        // Removing the subscribed key makes later checkRenewal calls return early until
        // saveSubscription runs again.
        this.store.remove("subscribed" + productId);
        this.store.remove("trial_complete" + productId);
        this.store.remove("renew_reported" + productId);
        this.store.remove("currency_code" + productId);
        this.store.remove("price_micros" + productId);
    }

    public void saveSubscription(Product.Subscription subscription, @Nullable String currencyCode, @Nullable Long priceMicros) {
        String productId = subscription.getSku();
        this.store.putBoolean("subscribed" + productId, true);
        // Currency and price are saved only as a pair, which is the condition reportCancellation
        // needs before comparing them.
        if (currencyCode != null && priceMicros != null) {
            this.store.putString("currency_code" + productId, currencyCode);
            this.store.putLong("price_micros" + productId, priceMicros.longValue());
        }
    }
}
