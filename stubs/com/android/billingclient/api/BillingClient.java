// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing): a store that answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Connects at once; knows only the products registered with {@link #registerProduct}; owns no purchases. A billing
 * flow ends USER_CANCELED unless {@link #completeNextBillingFlow} was called: then it reports a purchase with a
 * token it issued, which later queries return until it is consumed. Callbacks come on the main looper.
 */
public class BillingClient {
    private static final List<ProductDetails> registeredProducts = new ArrayList<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static boolean completeNextFlow;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Makes a product known to the store. In-app products get a one-time offer; subscriptions get one offer with a
     * free trial phase (when freeTrialPeriod, an ISO 8601 period such as "P3D", is given) and a recurring phase.
     */
    public static synchronized void registerProduct(String productId, String productType, String formattedPrice,
            long priceAmountMicros, String priceCurrencyCode, String billingPeriod, String freeTrialPeriod) {
        registeredProducts.removeIf(details -> details.getProductId().equals(productId));
        registeredProducts.add(new ProductDetails(productId, productType, formattedPrice, priceAmountMicros,
                priceCurrencyCode, billingPeriod, freeTrialPeriod));
    }

    /** For tests: the next billing flow completes with a purchase instead of ending USER_CANCELED. */
    public static synchronized void completeNextBillingFlow() {
        completeNextFlow = true;
    }

    /** For tests: forgets registered products, issued purchases and a pending completion. */
    public static synchronized void reset() {
        registeredProducts.clear();
        purchases.clear();
        completeNextFlow = false;
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build checks neither the listener nor enablePendingPurchases, which does nothing here.
         * The library's build throws when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The client is ready and OK at once, and onBillingServiceDisconnected is never called.
        // The library binds to the Play service, which can fail or drop.
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : registeredProducts) {
                    if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                        found.add(details);
                    }
                }
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.productType.equals(params.productType)) found.add(purchase);
            }
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.productType.equals(params.productType)) found.add(new PurchaseHistoryRecord(purchase.getProducts()));
            }
        }
        handler.post(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * Returns OK at once, ignoring the activity and all but the first product. The library opens
     * the Play purchase screen instead.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (completeNextFlow) {
                completeNextFlow = false;
                ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
                purchase = new Purchase(details.getProductId(), details.getProductType(),
                        UUID.randomUUID().toString(), System.currentTimeMillis());
                purchases.add(purchase);
            }
        }
        if (purchase == null) {
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            List<Purchase> bought = new ArrayList<>(Collections.singletonList(purchase));
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = findPurchase(params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = findPurchase(params.purchaseToken);
        synchronized (BillingClient.class) {
            purchases.remove(purchase);
        }
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    private static synchronized Purchase findPurchase(String purchaseToken) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        }
        return null;
    }
}
