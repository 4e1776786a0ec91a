/*
 * Builds every server call from a relative path, a header map and an optional JSON body, and runs
 * it asynchronously on one shared OkHttpClient. The access token is shared state for every caller:
 * setAccessToken stores it and createHeaders adds it to each later call. Answers arrive on an
 * OkHttp background thread in ResponseHandler. It reads the body, decides the outcome and posts
 * the matching ApiResponseHandler call to the main looper. Each GET wrapper builds its path, fresh
 * headers and a ResponseHandler tagged with that path.
 */
package app.account

import android.content.Context
import android.os.Handler
import android.util.Log
import jp.dranevia.android.production.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Client of the app's server. A URL is R.string.dranevia_protocol + "://" + R.string.dranevia_host
 * + "/" + path; JSON bodies; answers reach an [ApiResponseHandler] through [ResponseHandler].
 */
object APIManager {
    private const val TAG = "APIManager"

    @JvmField
    val client: OkHttpClient = OkHttpClient()

    @Volatile
    private var accessToken: String? = null

    /** The token sent by [createHeaders] from now on. */
    fun setAccessToken(token: String?) {
        accessToken = token
    }

    fun createHeaders(context: Context): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["Platform"] = "android"
        // Any failure to read the package info sends "0" in place of the version code.
        headers["App-Version"] = try {
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toString()
        } catch (e: Exception) {
            "0"
        }
        // When no token is stored, the call goes out without an Authorization header.
        accessToken?.let { headers["Authorization"] = "Bearer $it" }
        return headers
    }

    /** The app info: service status and text, WebView url, app / terms / policy versions. */
    fun checkAndroid(context: Context, handler: ApiResponseHandler) {
        val path = "app_info/android"
        requestGet(context, path, createHeaders(context), null, ResponseHandler(context, path, handler))
    }

    /** The streaming state (LIVE / OFFLINE) of the video's ingest. */
    fun fetchLiveStatus(context: Context, videoId: String, handler: ApiResponseHandler) {
        val path = "live_status/$videoId"
        requestGet(context, path, createHeaders(context), null, ResponseHandler(context, path, handler))
    }

    /** The video (channel, name, state, on-air times) as VideoResponse reads it. */
    fun getVideo(context: Context, videoId: String, callback: ApiResponseHandler) {
        val path = "videos/$videoId"
        requestGet(context, path, createHeaders(context), null, ResponseHandler(context, path, callback))
    }

    /** A GET carries no body, so body is not sent. */
    fun requestGet(context: Context, path: String, headers: Map<String, String>?, body: JSONObject?, callback: Callback) {
        request(context, "GET", path, headers, null, callback)
    }

    fun postRequest(context: Context, path: String, headers: Map<String, String>?, body: JSONObject, callback: Callback) {
        request(context, "POST", path, headers, body, callback)
    }

    private fun request(context: Context, method: String, path: String, headers: Map<String, String>?, body: JSONObject?, callback: Callback) {
        // The leading slash is trimmed, so "auth/user" and "/auth/user" give the same URL.
        val url = context.getString(R.string.dranevia_protocol) + "://" + context.getString(R.string.dranevia_host) + "/" + path.trimStart('/')
        Log.d(TAG, "url : $url")
        val request = Request.Builder()
            .url(url)
            .headers((headers ?: emptyMap()).toHeaders())
            .method(method, body?.toString()?.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread.
        client.newCall(request).enqueue(callback)
    }

    /**
     * Maps one call's outcome onto [handler], called on the main thread of [context]: a 2xx answer
     * to onSuccess (null when the body is no JSON object), an error body naming an "action" to
     * onError, anything else to onFailure (codes as [ApiResponseHandler] says); a handler that cannot
     * read the answer (JSONException) gets onFailure with code 0. [path] is only logged.
     */
    class ResponseHandler(private val context: Context, private val path: String, private val handler: ApiResponseHandler) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.d(TAG, "$path : $e")
            // Cancellation is checked before the timeout, so a cancelled call that also timed out
            // still reports 0.
            val code = when {
                call.isCanceled() -> 0
                e is SocketTimeoutException -> -1001
                else -> -1
            }
            deliver { handler.onFailure(code, "サーバーに接続できませんでした。通信環境をご確認ください。") }
        }

        override fun onResponse(call: Call, response: Response) {
            val text = try {
                // use closes the response even when reading the body fails; a response without a
                // body gives null text.
                response.use { it.body?.string() }
            } catch (e: IOException) {
                // A failure while reading the body is reported as a connection failure, with the
                // same code mapping as onFailure.
                return onFailure(call, e)
            }
            Log.d(TAG, "$path : ${response.code} $text")
            val json = try {
                // An empty body, or one that is not a JSON object, such as an array or HTML,
                // becomes null instead of an error.
                text?.let { JSONObject(it) }
            } catch (e: JSONException) {
                null
            }
            when {
                // Any 2xx status goes to onSuccess even when the body could not be read, so
                // onSuccess must accept null.
                response.isSuccessful -> deliver { handler.onSuccess(json) }
                json != null && json.has("action") -> deliver { handler.onError(json) }
                else -> {
                    // For example, status 401 with {"code":40101,"message":"..."} gives code
                    // 40101, while status 500 with an HTML body gives code 500 and the fixed text
                    // that ends in (500).
                    val code = json?.optInt("code", response.code) ?: response.code
                    // optString returns an empty string for an absent "message", so both an absent
                    // and an empty message fall back to the generic text with the HTTP status.
                    val message = json?.optString("message").takeUnless { it.isNullOrEmpty() }
                        ?: "サーバーでエラーが発生しました（${response.code}）"
                    deliver { handler.onFailure(code, message) }
                }
            }
        }

        private fun deliver(block: () -> Unit) {
            // A new Handler on the context's main looper runs block after the work already queued
            // on the main thread; the context stays referenced until then.
            Handler(context.mainLooper).post {
                try {
                    block()
                } catch (e: JSONException) {
                    Log.e(TAG, "$path : $e")
                    handler.onFailure(0, "サーバーの応答を読み取れませんでした。")
                }
            }
        }
    }
}
