// Test-only part of the Play Billing stand-in: the store's billing service. The app never makes
// or binds one; it exists only when a test creates it and offers it for the store's bind intent
// (action "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending").
// It sells the products and owns the purchases the test gives it, and nothing else.
package com.android.billingclient.api;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import b1.d_2;
import b1.m_2;

public final class TestBillingStore extends Binder {
    private final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private final List<Purchase> owned = new ArrayList<>();
    private final List<String> started = new ArrayList<>();

    /** Puts a product on sale. */
    public synchronized void addProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    /** Gives the user an owned purchase. */
    public synchronized void own(Purchase purchase) {
        owned.add(purchase);
    }

    /** SKUs whose purchase flow was started, in order. */
    public synchronized List<String> startedPurchases() {
        return new ArrayList<>(started);
    }

    /** Ends a purchase flow as the store does: the purchases-updated broadcast to the app. */
    public void finishPurchase(Context context, int responseCode, List<Purchase> purchases) {
        Intent intent = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("responseCode", responseCode);
        if (purchases != null) {
            ArrayList<String> texts = new ArrayList<>();
            for (Purchase purchase : purchases) {
                texts.add(purchase.c.toString());
            }
            intent.putStringArrayListExtra("purchases", texts);
        }
        context.sendBroadcast(intent);
    }

    public synchronized List<Purchase> ownedPurchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            SkuDetails details = products.get(purchase.getSku());
            if (details == null || details.getType().equals(skuType)) {
                result.add(purchase);
            }
        }
        return result;
    }

    public synchronized List<SkuDetails> skuDetails(String skuType, List<String> skus) {
        List<SkuDetails> result = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(skuType)) {
                result.add(details);
            }
        }
        return result;
    }

    public synchronized d_2 startPurchase(String sku) {
        if (!products.containsKey(sku)) {
            return m_2.ITEM_UNAVAILABLE;
        }
        started.add(sku);
        return m_2.k;
    }

    public synchronized d_2 acknowledge(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        if (purchase == null) {
            return m_2.ITEM_NOT_OWNED;
        }
        try {
            purchase.c.put("acknowledged", true);
        } catch (JSONException e) {
            return m_2.j;
        }
        return m_2.k;
    }

    public synchronized d_2 consume(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        if (purchase == null) {
            return m_2.ITEM_NOT_OWNED;
        }
        owned.remove(purchase);
        return m_2.k;
    }

    private Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
