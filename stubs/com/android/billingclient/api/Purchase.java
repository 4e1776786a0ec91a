// Stand-in for the Play Billing purchase (com.android.billingclient.api.Purchase): the library is
// not served here. c is the purchase's JSON ("orderId", "productId", "purchaseToken",
// "purchaseState", "acknowledged"; the app's code reads the last two with defaults).
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import b1.d_2;

public class Purchase {
    public final JSONObject c;

    /**
     * Takes only the JSON text; the library's Purchase takes the JSON and its signature.
     */
    public Purchase(String json) throws JSONException {
        this.c = new JSONObject(json);
    }

    public String getSku() {
        return c.optString("productId");
    }

    public String getPurchaseToken() {
        return c.optString("purchaseToken");
    }

    /** Owned purchases of a query; a is null when the query failed. */
    public static class PurchasesResult {
        public final List<Purchase> a;
        public final d_2 b;

        public PurchasesResult(d_2 result, List<Purchase> purchases) {
            this.b = result;
            this.a = purchases;
        }
    }
}
