/*
 * Declares the three outcomes of one server call, which APIManager.ResponseHandler chooses
 * between.
 */
package app.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives one server answer on the main thread (see APIManager.ResponseHandler).
 * onSuccess: a 2xx answer, with its JSON body or null when the body is not a JSON object.
 * onError: an error answer whose body names an "action" for the app ("top", "store", ...), with
 * "text" and "message" for the dialog.
 * onFailure: no answer or another error answer. The code is -1 when the server cannot be reached,
 * -1001 on a timeout, 0 when the call was cancelled or its answer could not be read, otherwise the
 * server's code from the error body (such as 40101) or the HTTP status.
 */
public interface ApiResponseHandler {
    /**
     * A JSONException thrown here is caught by ResponseHandler and turned into onFailure with code
     * 0 on this same handler.
     */
    void onSuccess(JSONObject result) throws JSONException;

    void onError(JSONObject result);

    void onFailure(int code, String message);
}
