// Stand-in for the billing library's owned-purchases query (obfuscated c_2): the library is not
// served here. Asks the bound store for the owned purchases of one type.
package com.android.billingclient.api;

import java.util.concurrent.Callable;

import b1.m_2;

public final class c_2 implements Callable<Purchase.PurchasesResult> {
    private final BillingClientImpl client;
    private final String skuType;

    public c_2(BillingClientImpl client, String skuType) {
        this.client = client;
        this.skuType = skuType;
    }

    @Override
    public Purchase.PurchasesResult call() {
        TestBillingStore store = client.h;
        if (store == null) {
            return new Purchase.PurchasesResult(m_2.l, null);
        }
        return new Purchase.PurchasesResult(m_2.k, store.ownedPurchases(skuType));
    }
}
