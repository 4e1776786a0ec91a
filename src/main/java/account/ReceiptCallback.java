/*
 * Receives the result of a receipt validation: the order id, an error body naming an action, or a
 * failure code with a message.
 */
package account;

import org.json.JSONObject;

/** Result of a receipt validation (see app.account.OrderIdCallback). */
public interface ReceiptCallback {
    void onOrderId(String orderId);

    void onError(JSONObject error);

    void onFailure(int code, String message);
}
