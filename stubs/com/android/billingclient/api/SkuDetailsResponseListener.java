// Stand-in for the Play Billing product details listener (com.android.billingclient.api): the
// library is not served here. skuDetailsList is null when the query failed.
package com.android.billingclient.api;

import java.util.List;

import b1.d_2;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(d_2 billingResult, List<SkuDetails> skuDetailsList);
}
