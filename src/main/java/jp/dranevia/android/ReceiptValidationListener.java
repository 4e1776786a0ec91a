/*
 * Handles the server reply to a receipt validation started by DraneviaApplication.validateReceipt.
 * When the returned order ID matches the purchase's own orderId, it consumes the purchase by its
 * token through the shared billing client and reports the outcome to a ConsumeListener. Error and
 * failure replies are ignored.
 */
package jp.dranevia.android;

import account.ReceiptCallback;

import b1.e_2;
import b1.g_2;
import b1.i_2;
import b1.m_2;

import billing.ConsumeListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ReceiptValidationListener implements ReceiptCallback {
    public final DraneviaApplication application;
    public final Purchase purchase;

    @Override
    public void onOrderId(String orderId) {
        // A reply ID that differs from the purchase's orderId ends here, and the purchase is not
        // consumed.
        if (!Intrinsics.areEqual(orderId, this.purchase.c.optString("orderId"))) {
            return;
        }
        String purchaseToken = this.purchase.getPurchaseToken();
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        e_2 consumeParams = new e_2();
        consumeParams.a = purchaseToken;
        DraneviaApplication instance = DraneviaApplication.INSTANCE;
        BillingClient billingClient = DraneviaApplication.getBillingClient();
        ConsumeListener consumeListener = new ConsumeListener(this.purchase, this.application);
        BillingClientImpl clientImpl = (BillingClientImpl) billingClient;
        b1.d_2 result;
        // When clientImpl.a() is false, m_2.l goes straight to ConsumeListener.b; a non-null
        // return from clientImpl.e ends the method without calling the listener itself, and a null
        // return reports clientImpl.c().
        if (!clientImpl.a()) {
            result = m_2.l;
        } else {
            if (clientImpl.e(new g_2(clientImpl, consumeParams, consumeListener), 30000L, new i_2(consumeListener, consumeParams)) != null) {
                return;
            }
            result = clientImpl.c();
        }
        consumeListener.b(result, consumeParams.a);
    }

    public ReceiptValidationListener(Purchase purchase, DraneviaApplication application) {
        this.purchase = purchase;
        this.application = application;
    }

    /**
     * No consumption is started for error or failure replies.
     */
    @Override
    public void onError(JSONObject error) {}

    @Override
    public void onFailure(int code, String message) {}
}
