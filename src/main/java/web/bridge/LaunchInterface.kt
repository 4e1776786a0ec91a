/*
 * Exposes methods that the page in a WebView calls through the JavaScript bridge, each taking a
 * JSON string that carries a promiseName. Every method parses the request and does its work. It
 * then answers either by filling the object from createPromise and passing it to resolvePromise,
 * or by calling rejectPromise with the promise name and a message. Only purchase waits on an
 * asynchronous user fetch before it answers; the other methods answer within the call.
 */
package web.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.account.AccountManager
import app.account.UserCallback
import live.video.UserProfile
import app.background.TaskRunnable
import androidx.appcompat.app.AppCompatActivity
import net.grandcentrix.tray.AppPreferences
import app.purchase.BirthdayBottomSheet
import app.purchase.PurchaseBottomSheetFragment
import app.ui.BaseActivity
import app.ui.ErrorDialogRunnable
import jp.dranevia.android.DraneviaApplication
import org.json.JSONObject

/*
        bridge.getWebviewMargin JSON.stringify({ promiseName }) : JSON<{ top: Number, bottom: Number, left: Number, right: Number}>
        bridge.purchase JSON.stringify({ promiseName, accessToken }) : undefined
        bridge.showBrowser JSON.stringify({ promiseName, burl }) : undefined
        bridge.vibrate JSON.stringify({ promiseName }) : undefined
        bridge.getAppVersion JSON.stringify({ promiseName }) : JSON<{ appVersion: String, buildNumber: String }>
*/
class LaunchInterface(activity: Activity, webView: WebView) : AbstractJsInterface(activity, webView) {
    /**
     * Built from the same activity; purchase uses its context for the preferences store and its
     * getUser callback for the result.
     */
    private val accountManager = AccountManager(activity)

    @JavascriptInterface
    fun getWebviewMargin(jsonString: String) {
        Log.d("LaunchInterface", "--- getWebviewMargin()")
        // When parseRequest yields null the block is skipped, so no promise is resolved or
        // rejected for that call.
        parseRequest(jsonString)?.let { request ->
            val promiseName = request.getString("promiseName")
            val response = createPromise(promiseName)
            val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeightPx = activity.resources.getDimensionPixelSize(resourceId)
            // The four margins are always 0.0, so the page receives {top: 0.0, bottom: 0.0, left:
            // 0.0, right: 0.0}.
            response.put("top", 0.0)
            response.put("bottom", 0.0)
            response.put("left", 0.0)
            response.put("right", 0.0)
            Log.d("LaunchInterface", response.toString())
            resolvePromise(response)
        }
    }

    @JavascriptInterface
    fun purchase(jsonString: String) {
        Log.d("LaunchInterface", "--- purchase()")
        parseRequest(jsonString)?.let { request ->
            val promiseName = request.getString("promiseName")
            // Without accessToken the promise is rejected and return@let ends the block, so
            // getUser is never called.
            if(request.has("accessToken")) {
                val accessToken = request.getString("accessToken")
                // The new access token is written to preferences and the refresh token cleared,
                // both before getUser is called with true.
                AppPreferences(accountManager.context).putString("access_token", accessToken)
                accountManager.saveRefreshToken(null)
            } else {
                Log.d("LaunchInterface", "accessToken is null")
                rejectPromise(promiseName, "accessTokenをパラメータとして付与して下さい。")
                return@let
            }
            accountManager.getUser(true, object : UserCallback {
                override fun onSuccess(user: UserProfile) {
                    // Only a signed-up user gets a next step: no birthday opens the birthday
                    // sheet, a non-empty purchase history opens the purchase sheet, and otherwise
                    // a TaskRunnable runs on the UI thread. The promise is resolved in every case,
                    // including for a user who is not signed up.
                    if(user.isSignup) {
                        if(user.birthday == null) {
                            // Both sheet branches cast the activity to AppCompatActivity, so this
                            // bridge must sit in such an activity or a ClassCastException is
                            // thrown here.
                            BirthdayBottomSheet().show((activity as AppCompatActivity).supportFragmentManager, "birthday_bottom_sheet")
                        } else if(DraneviaApplication.purchaseHistory.size > 0) {
                            // 購入履歴があれば購入モーダルを表示

                            PurchaseBottomSheetFragment().show((activity as AppCompatActivity).supportFragmentManager, "purchase_bottom_sheet")
                        } else {
                            activity.runOnUiThread(
                                TaskRunnable(this@LaunchInterface)
                            )
                        }
                    }

                    val response = createPromise(
                        promiseName
                    )
                    resolvePromise(response)
                }

                // The error's action field picks the response: "top" posts an ErrorDialogRunnable
                // with 0 and "store" one with 1, both on the UI thread, while any other action
                // only rejects. Every branch rejects, so the page always gets an answer; the
                // activity must be a BaseActivity for the cast to succeed.
                override fun onApiError(error: JSONObject) {
                    val baseActivity = activity as BaseActivity
                    when(error.getString("action")) {
                        "top" -> {
                            val title = error.getString("text")
                            val message = error.getString("message")
                            Log.d("BaseActivity", "showResetDialog()")
                            baseActivity.runOnUiThread(ErrorDialogRunnable(baseActivity, title, message, 0))
                            rejectPromise(request.getString("promiseName"), "アプリのリセット処理が発生しました。")
                        }
                        "store" -> {
                            val title = error.getString("text")
                            val message = error.getString("message")
                            Log.d("BaseActivity", "showVersionUpPendingDialog()")
                            baseActivity.runOnUiThread(ErrorDialogRunnable(baseActivity, title, message, 1))
                            rejectPromise(request.getString("promiseName"), "アプリのバージョンアップ処理が発生しました。")
                        }
                        else -> {
                            rejectPromise(request.getString("promiseName"), "ユーザー情報の取得に失敗しました。")
                        }
                    }
                }

                // The callback's resultCode and message are only received here; the page gets a
                // fixed rejection text.
                override fun onFailure(resultCode: Int, message: String) {
                    Log.d("LaunchInterface", "--- getUser() : user is null")
                    rejectPromise(promiseName,    "ユーザ情報が取得できませんでした。")
                }

            })
        }
    }

    @JavascriptInterface
    fun showBrowser(jsonString: String) {
        Log.d("LaunchInterface", "--- showBrowser()")
        parseRequest(jsonString)?.let { request ->
            val promiseName: String = request.getString("promiseName")
            try {
                // A missing burl throws into the catch, which rejects with that exception's
                // message; a failure of startActivity, such as no app able to open the URI, is
                // rejected the same way.
                if(!request.has("burl")) throw Exception("burlパラメータがありませんでした")
                Log.d("LaunchInterface", "--- showBrowser() burl : ${request.getString("burl")}")
                val uri = Uri.parse(request.getString("burl"))
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
                val response: JSONObject = createPromise(promiseName)
                // Resolved as soon as the intent is started, not when the page that opened is
                // closed.
                resolvePromise(response)
            } catch (e: Exception) {
                rejectPromise(promiseName, e.message)
            }
        }
    }

    @JavascriptInterface
    fun vibrate(jsonString: String) {
        Log.d("LaunchInterface", "--- vibrate()")
        parseRequest(jsonString)?.let { request ->
            val promiseName: String = request.getString("promiseName")
            try {
                val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // A 300 ms one-shot at amplitude 255, the highest VibrationEffect accepts; any
                // exception thrown while vibrating rejects the promise with its message.
                vibrator.vibrate(VibrationEffect.createOneShot(300, 255))
                val response: JSONObject = createPromise(promiseName)
                resolvePromise(response)
            } catch (e: Exception) {
                rejectPromise(promiseName, e.message)
            }
        }
    }

    @JavascriptInterface
    fun getAppVersion(jsonString: String) {
        Log.d("LaunchInterface", "--- getAppVersion()")
        parseRequest(jsonString)?.let { request ->
            val promiseName = request.getString("promiseName")
            val response = createPromise(promiseName)
            // Both values are fixed strings in code, not read from the package information.
            response.put("appVersion", "1.6.3")
            response.put("buildNumber", "6847")

            resolvePromise(response)
        }
    }
}
