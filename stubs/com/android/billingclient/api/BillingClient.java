// Stand-in for the Play Billing client (com.android.billingclient.api.BillingClient): the library
// and the store are not available here. BillingClientImpl is the client the app makes.
package com.android.billingclient.api;

import android.app.Activity;

import b1.d_2;

public abstract class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {}
    }

    /** Asks the store for the details of the listed products; the answer goes to the listener. */
    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    /** Starts the store's purchase flow; the outcome arrives later through purchases-updated. */
    public abstract d_2 launchBillingFlow(Activity activity, BillingFlowParams params);
}
