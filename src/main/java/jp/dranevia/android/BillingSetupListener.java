/*
 * Receives the billing setup outcome for DraneviaApplication.startConnection and passes it on to
 * an InitCallback. When the connection is reported lost, it reconnects through the same
 * application with a NoOpInitCallback. When setup finishes with a result whose a field is 0, it
 * queries existing "inapp" purchases on the shared billing client, waiting up to five seconds. It
 * hands each returned purchase to DraneviaApplication.handlePurchase and then calls onSuccess. Any
 * other result calls onFailure.
 */
package jp.dranevia.android;

import android.text.TextUtils;
import android.util.Log;

import b1.d_2;
import b1.m_2;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class BillingSetupListener implements b1.b_2 {
    public final DraneviaApplication.InitCallback callback;
    public final DraneviaApplication application;

    /**
     * Logs the disconnect and starts a new connection at once; the NoOpInitCallback drops that
     * reconnect's outcome, so the original callback is not told again.
     */
    @Override
    public void a() {
        Log.d("DraneviaApplication", "onBillingServiceDisconnected()");
        DraneviaApplication application = this.application;
        NoOpInitCallback noOpCallback = new NoOpInitCallback();
        DraneviaApplication instance = DraneviaApplication.INSTANCE;
        application.startConnection(noOpCallback);
    }

    /**
     * Only a field a of 0 counts as success, and the purchase query runs before onSuccess, so
     * purchases already held are handled before the callback fires.
     */
    @Override
    public void b(d_2 billingResult) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Log.d("DraneviaApplication", "onBillingSetupFinished(" + billingResult.a + ")");
        if (billingResult.a == 0) {
            DraneviaApplication instance = DraneviaApplication.INSTANCE;
            BillingClientImpl clientImpl = (BillingClientImpl) DraneviaApplication.getBillingClient();
            Purchase.PurchasesResult purchasesResult;
            // When clientImpl.a() is false, the result is m_2.l with no list, so no purchase is
            // handled but onSuccess is still called.
            if (!clientImpl.a()) {
                purchasesResult = new Purchase.PurchasesResult(m_2.l, null);
            } else if (TextUtils.isEmpty("inapp")) {
                p2.a_2.b("BillingClient", "Please provide a valid SKU type.");
                purchasesResult = new Purchase.PurchasesResult(m_2.f, null);
            } else {
                // Submits the query through clientImpl.e with a 5000 ms limit and then blocks this
                // thread up to another 5000 ms on the returned Future.
                Future future = clientImpl.e(new com.android.billingclient.api.c_2(clientImpl, "inapp"), 5000L, null);
                try {
                    purchasesResult = (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
                } catch (TimeoutException | CancellationException e) {
                    purchasesResult = new Purchase.PurchasesResult(m_2.m, null);
                } catch (Exception e) {
                    purchasesResult = new Purchase.PurchasesResult(m_2.j, null);
                }
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(purchasesResult, "billingClient?.queryPurc\u2026lingClient.SkuType.INAPP)");
            List<Purchase> purchasesList = purchasesResult.a;
            // A null list only skips the loop; success is still reported.
            if (purchasesList != null) {
                DraneviaApplication application = this.application;
                for (Purchase purchase : purchasesList) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(purchase, "purchase");
                    application.handlePurchase(purchase);
                }
            }
            this.callback.onSuccess();
        } else {
            this.callback.onFailure();
        }
    }

    public BillingSetupListener(DraneviaApplication.InitCallback callback, DraneviaApplication application) {
        this.callback = callback;
        this.application = application;
    }
}
