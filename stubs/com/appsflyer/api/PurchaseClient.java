// Stand-in for the AppsFlyer purchase connector (com.appsflyer:purchase-connector): observing sets a flag and logs.
package com.appsflyer.api;

import android.content.Context;
import android.util.Log;

public class PurchaseClient {
    private boolean observing;

    private PurchaseClient() {
    }

    /**
     * Only sets a flag; the connector would watch Play purchases and report them.
     */
    public void startObservingTransactions() {
        observing = true;
        Log.i("AppsFlyer", "startObservingTransactions");
    }

    public void stopObservingTransactions() {
        observing = false;
        Log.i("AppsFlyer", "stopObservingTransactions");
    }

    public static class Builder {
        public Builder(Context context, Store store) {
        }

        public Builder logSubscriptions(boolean logSubscriptions) {
            return this;
        }

        public Builder autoLogInApps(boolean autoLogInApps) {
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient();
        }
    }
}
