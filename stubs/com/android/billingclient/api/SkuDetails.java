// Stand-in for the Play Billing product details (com.android.billingclient.api.SkuDetails): the
// library is not served here. Read from the store's JSON ("productId", "type", "price").
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type", BillingClient.SkuType.INAPP);
    }

    /** Price text as the store shows it, e.g. "¥120". */
    public String getPrice() {
        return json.optString("price");
    }
}
