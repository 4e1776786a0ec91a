/*
 * Bridge subclasses parse a page request with parseRequest and build the reply with createPromise.
 * They settle it with resolvePromise or rejectPromise. Both settle paths turn the reply into one
 * line of script, and evaluate logs that line and posts it to the activity's UI thread.
 * parseRequest returns null for malformed input, so callers must check for it before reading
 * members.
 */
package web.bridge

import android.app.Activity
import android.util.Log
import android.webkit.WebView
import org.json.JSONException
import org.json.JSONObject

/**
 * Base of the page bridges. A request is the JSON the page passes; its promise is settled by
 * calling window[promiseName].resolve(json) or .reject(message) in the page on the UI thread.
 */
abstract class AbstractJsInterface(val activity: Activity, val webView: WebView) {

    /** Parses the page's request, or returns null when it is not JSON. */
    fun parseRequest(jsonString: String, logRequest: Boolean = false): JSONObject? {
        if (logRequest) {
            Log.d("AbstractJsInterface", "request : $jsonString")
        }
        return try {
            JSONObject(jsonString)
        } catch (e: JSONException) {
            Log.e("AbstractJsInterface", "リクエストのJSONパースに失敗しました : $jsonString")
            null
        }
    }

    /** The response to fill; it carries the promise name until it is resolved. */
    fun createPromise(promiseName: String): JSONObject = JSONObject().put("promiseName", promiseName)

    fun resolvePromise(response: JSONObject) {
        // Removing the name first keeps it out of the object that is serialized as the resolve
        // argument, leaving only the payload members.
        val promiseName = response.remove("promiseName")
        evaluate("window['$promiseName'].resolve($response)")
    }

    fun rejectPromise(promiseName: String, message: String?) {
        // quote turns the message into a JavaScript string literal with its quotes and backslashes
        // escaped.
        evaluate("window['$promiseName'].reject(${JSONObject.quote(message)})")
    }

    private fun evaluate(script: String) {
        Log.d("AbstractJsInterface", script)
        // Bridge calls come in on a background thread, while WebView calls belong on the UI
        // thread, so the call is posted there.
        activity.runOnUiThread { webView.evaluateJavascript(script, null) }
    }
}
