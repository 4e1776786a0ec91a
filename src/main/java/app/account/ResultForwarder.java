/*
 * Adapts ApiResponseHandler to PurchaseResultHandler, folding both error answers and failures into
 * one onError(code, message).
 */
package app.account;

import app.purchase.PurchaseResultHandler;

import org.json.JSONObject;

/** Forwards the answer of the profile update (PUT auth/user) to the birthday sheet's handler. */
public final class ResultForwarder implements ApiResponseHandler {
    public final PurchaseResultHandler handler;

    public ResultForwarder(PurchaseResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(JSONObject result) {
        // result can be null when a 2xx answer has no JSON object body.
        this.handler.onSuccess(result);
    }

    @Override
    public void onError(JSONObject result) {
        // The action is dropped. A missing "code" gives 0, and a missing "message" gives an empty
        // string.
        this.handler.onError(result.optInt("code"), result.optString("message"));
    }

    @Override
    public void onFailure(int code, String message) {
        this.handler.onError(code, message);
    }
}
