/*
 * Adapts ApiResponseHandler to ReceiptCallback: a success yields the order id, and errors and
 * failures are passed through unchanged.
 */
package app.account;

import account.ReceiptCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** Hands the order id from the receipt validation answer to the ReceiptCallback. */
public final class OrderIdCallback implements ApiResponseHandler {
    public final ReceiptCallback callback;

    public OrderIdCallback(ReceiptCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject result) throws JSONException {
        if (result == null) {
            this.callback.onFailure(0, "レシートの検証結果を読み取れませんでした");
            return;
        }
        // getString throws when "orderId" is missing. ResponseHandler then calls this object's
        // onFailure with code 0, which forwards it to the ReceiptCallback.
        this.callback.onOrderId(result.getString("orderId"));
    }

    @Override
    public void onError(JSONObject result) {
        this.callback.onError(result);
    }

    @Override
    public void onFailure(int code, String message) {
        this.callback.onFailure(code, message);
    }
}
