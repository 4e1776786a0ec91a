/*
 * Runs the app's main screen around a WebView that carries JavaScript bridges and sits in a
 * swipe-to-refresh layout. onCreate configures the WebView and works out pendingPath from the
 * launch intent. Each onResume calls APIManager.checkAndroid, and its response either fills
 * serverUrl or leads to showConnectionError. runResumeProcess then passes serverUrl plus
 * pendingPath to ErrorMessageTask, runs TaskRunnable, or skips the load. That choice depends on
 * the isResumeRunning and skipReloading flags, which onPause and onActivityResult set, so the
 * order of lifecycle calls decides whether a resume loads anything.
 */
package jp.dranevia.android

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import app.account.APIManager
import app.account.ApiResponseHandler
import app.background.DeferredAction
import app.background.TaskRunnable
import app.listeners.RefreshListener
import app.listeners.TaskListeners
import app.scheduling.DispatchTask
import app.tasks.ErrorMessageTask
import app.ui.AppWebChromeClient
import app.ui.AppWebViewClient
import app.ui.BaseActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import jp.dranevia.android.layout.OnlyVerticalSwipeRefreshLayout
import jp.dranevia.android.production.R
import org.json.JSONObject
import web.bridge.AccountInterface
import web.bridge.AnalyticsInterface
import web.bridge.LaunchInterface
import web.bridge.MotionSensorInterface

/**
 * Hosts the main WebView. The first onResume opens SplashActivity with request 40000. The page
 * load then waits for the splash's RESULT_OK or for a later resume, and both paths go through
 * runResumeProcess.
 */
class MainActivity : BaseActivity() {

    private val TAG = "MainActivity"

    /** スプラッシュ画面を表示済みかどうか */
    var isShownSplash = false
    /** onResume の処理中かどうか */
    @JvmField var isResumeRunning = false
    /** resume 時にリロードしない判定 */
    @JvmField var skipReloading = false
    /** サーバーURL */
    var serverUrl: String? = null
    /** 立下げにより遷移するURL（環境設定のserverURLから始まるパス） */
    var pendingPath: String? = null
    /** 戻るリンクのロジックを強制的にデフォルトのものに変更するフラグ */
    @JvmField var keepBackDefault = false

    /** エラー画面（最初の1回しか生成しない） */
    private var errorView: View? = null

    /** WebView */
    val webView: WebView by lazy { findViewById<WebView>(R.id.web_view) }

    /** スワイプリフレッシュ */
    private val refreshLayout: OnlyVerticalSwipeRefreshLayout by lazy { findViewById<OnlyVerticalSwipeRefreshLayout>(R.id.swipe_refresh_layout) }

    /**
     * Sets up state that later callbacks depend on: the bridges and clients of the WebView, the
     * refresh listener, pageFinishedCallback, and pendingPath, which runResumeProcess uses later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(android.R.id.content).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        FirebaseApp.initializeApp(this)
        // Turns collection on explicitly at every start, whatever the manifest default is.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        Log.d(TAG, "通知チャンネルの設定")
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Needs API 26 or later. On later starts with the same id, Android keeps the existing
        // channel, so its importance is not set again.
        notificationManager.createNotificationChannel(NotificationChannel(getString(R.string.default_notification_channel_id),
                getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH))

        // アクションバー非表示
        supportActionBar?.hide()

        // WebViewの設定
        webView.let { v ->
            v.settings.let { s ->
                s.javaScriptEnabled = true
                s.loadsImagesAutomatically = true
                s.allowFileAccess = true
                s.javaScriptCanOpenWindowsAutomatically = true
                s.setSupportZoom(false)
                s.loadWithOverviewMode = true
                s.useWideViewPort = true
                s.domStorageEnabled = true
                s.defaultTextEncodingName = "utf-8"
                s.mediaPlaybackRequiresUserGesture = false
            }
            // Page JavaScript can reach each object under the given global name and call its
            // annotated methods.
            v.addJavascriptInterface(AccountInterface(this, v), "accountInterface")
            v.addJavascriptInterface(LaunchInterface(this, v), "launchInterface")
            v.addJavascriptInterface(AnalyticsInterface(this, v), "analyticsInterface")
            // The same instance is also kept in sensorBridge, so the activity and the page share
            // one sensor bridge.
            MotionSensorInterface(this, v).also {
                sensorBridge = it
                v.addJavascriptInterface(it, "motionSensorInterface")
            }
            v.webViewClient = AppWebViewClient(this)
            v.webChromeClient = AppWebChromeClient(this)
            // The marker is appended to the default agent rather than replacing it.
            v.settings.userAgentString = v.settings.userAgentString + " dranevia-android"
        }

        // スワイプリフレッシュ
        refreshLayout.let {
            // Pulling down calls RefreshListener, and the spinner it shows is cleared by
            // pageFinishedCallback below.
            it.setOnRefreshListener(RefreshListener(this))
        }

        // キーボード制御
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // リフレッシュ表示中なら解除する
        pageFinishedCallback = object : BaseActivity.PageFinishedCallback {
            override fun onReady() {
                if (refreshLayout.isRefreshing) {
                    refreshLayout.isRefreshing = false
                }
            }
        }

        // 開発・ステージング環境のみデバッグを有効にする
        if ("production" == "development" || "production" == "staging") {
            WebView.setWebContentsDebuggingEnabled(true);
        } else {
            Log.d(TAG, "デバッグ無効")
        }

        // URIまたは通知から遷移先のパスを取得する
        intent.data?.let { dataUri ->
            Log.i(TAG, "uri = $dataUri")
            // Example: ?id=123 gives /live/123, while ?id=a/b contains a slash and is kept as is.
            // With no id parameter, pendingPath becomes null. The extras branch below runs only
            // when the intent has no data URI, because this let block returns Unit.
            pendingPath = dataUri.getQueryParameter("id")?.let { id ->
                if (!id.contains("/")) {
                    "/live/$id"
                } else {
                    id
                }
            }
        } ?: kotlin.run {
            Log.i(TAG, "システム通知タップからの立下げ")
            // The path extra follows the same rule, so 456 becomes /live/456.
            pendingPath = if (intent.hasExtra("path")) {
                val path = intent.getStringExtra("path")!!.let {  path ->
                    if (!path.contains("/")) {
                        "/live/" + path
                    } else {
                        path
                    }
                }
                Log.d(TAG, "programId : $path")
                path
            } else {
                null
            }
        }
    }

    /**
     * Runs on every return to the foreground, including the first, and always calls checkAndroid,
     * so serverUrl is fetched again on each resume.
     */
    override fun onResume() {
        Log.d(TAG, "onResume()")
        super.onResume()
        webView.onResume()

        // 1回目のresumeと2回目以降で処理を分岐する
        Log.d(TAG, "onResume() isShownSplash : $isShownSplash")
        // isShownSplash is set before the splash starts, so every later resume, including the one
        // after the splash returns, takes this branch.
        if (isShownSplash) {
            // 2回目以降
            bridge.trackEvent("splash", "foreground", "foreground")

            // FirebaseのインスタンスIDを取得する
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(TaskListeners.instanceIdSuccess)

            // On return from the splash, onPause has already set skipReloading and
            // onActivityResult runs first. Its runResumeProcess call therefore only clears the
            // flag, and this call does the load.
            runResumeProcess()
        } else {
            // 1回目
            bridge.trackEvent("splash", "start", "start")
            isShownSplash = true
            // 40000 is the request code matched in onActivityResult. overridePendingTransition(0,
            // 0) turns off the switch animation.
            startActivityForResult(Intent(this, SplashActivity::class.java), 40000)
            overridePendingTransition(0, 0)
        }

        // アプリの初期情報取得API叩く
        APIManager.checkAndroid(this, object: ApiResponseHandler {
            override fun onSuccess(json: JSONObject?) {
                if (json == null) {
                    Log.e(TAG, "アプリ初期情報取得APIのレスポンスJSONパースに失敗しました")
                    return
                }
                // getInt and getString throw JSONException when a key is missing, which happens
                // before serverUrl is assigned.
                val serviceStatus = json.getInt("serviceStatus")
                val text = json.getString("text")
                val url = json.getString("url")
                serverUrl = url

                // Only when the url is non-empty and showConnectionError has already stored a view
                // is that view handed to DeferredAction on the UI thread.
                if (!url.isNullOrEmpty()) {
                    errorView?.let{
                        runOnUiThread(DeferredAction(this@MainActivity, it))
                    }
                }

                Log.d(TAG, "serviceStatus : $serviceStatus")
                // Any positive status, such as 1, hands the server's text to DeferredAction. A
                // status of 0 or below does nothing more.
                if (serviceStatus > 0) {
                    runOnUiThread(DeferredAction(this@MainActivity, text))
                }
            }

            // serverUrl keeps its earlier value, which is null on a first launch, so a later
            // runResumeProcess with a pendingPath also ends in showConnectionError.
            override fun onFailure(status: Int, message: String) {
                Log.e(TAG, "アプリ初期情報取得APIに失敗しました")
                // インターネット接続エラー表示処理
                showConnectionError()
            }

            override fun onError(json: JSONObject?) {
            }
        })

    }

    /**
     * Inflates a new error layout on every call, but only the first one is stored in errorView and
     * handed to DispatchTask. errorView is assigned nowhere else in this class, so later calls
     * only hide the WebView.
     */
    fun showConnectionError() {
        // インターネット接続エラー表示処理
        val parent = findViewById<ConstraintLayout>(R.id.main_content_layout)
        val errorLayoutView= layoutInflater.inflate(R.layout.internet_connection_error_view, null)
        val retryButton = errorLayoutView.findViewById<Button>(R.id.retry_button)
        if (errorView == null) {
            this.errorView = errorLayoutView
            runOnUiThread(DispatchTask(retryButton, parent, errorLayoutView, this@MainActivity))
        }
        webView.visibility = View.GONE;
    }

    /**
     * Has three outcomes. If isResumeRunning is true, it returns at once. If skipReloading is
     * true, it clears that flag and loads nothing. Otherwise it starts a load and sets
     * isResumeRunning, which stays true until onPause.
     */
    fun runResumeProcess() {
        Log.d(TAG, "★ runResumeProcess()")
        if (!isResumeRunning) {
            if (!skipReloading) {
                // ＜＜＜リロード回避判定 ここから＞＞＞
                Log.d(TAG, "launchDefaultWebViewContent()")
                // pendingPath is cleared only when serverUrl is present. When serverUrl is null,
                // the path is kept, so a later run can use it after showConnectionError.
                pendingPath?.let { path ->
                    Log.d(TAG, "直移動 : $path")
                    serverUrl?.let {
                        val url = it + path
                        Log.d(TAG, "直移動のURL : $url")
                        if (isSameOrigin(url, it)) {
                            runOnUiThread(ErrorMessageTask(this, url))
                        } else {
                            Log.w(TAG, "サーバーURL外への直移動を無視 : $url")
                            runOnUiThread(TaskRunnable(this))
                        }
                        pendingPath = null
                    } ?: kotlin.run {
                        // 環境設定の取得に失敗してるのでエラー画面へ
                        showConnectionError()
                    }

                } ?: kotlin.run {
                    runOnUiThread(TaskRunnable(this))
                }
                // Set after every loading branch, the connection-error one included, so a second
                // call before onPause returns early.
                isResumeRunning = true
                // ＜＜＜リロード回避判定 ここまで＞＞＞

            } else {
                Log.d(TAG, "onResume() skipReloading = true のためリロード回避")
                // Cleared so that only one call after a pause is skipped. After going to the
                // background and back, onPause sets the flag, and that resume loads nothing.
                skipReloading = false
            }
        } else {
            Log.d(TAG, "runResumeProcess() 2重起動をブロック")
            return
        }
    }

    private fun isSameOrigin(url: String, base: String): Boolean {
        val target = Uri.parse(url)
        val origin = Uri.parse(base)
        return target.scheme == origin.scheme &&
                target.host == origin.host &&
                target.port == origin.port &&
                target.userInfo == origin.userInfo
    }

    /**
     * Runs before the onResume that follows the returned activity, so the flags set here are
     * already in place for that resume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult() requestCode:$requestCode resultCode:$resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // スプラッシュ画面
            40000 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        runResumeProcess()
                    }
                    Activity.RESULT_CANCELED -> {
                        // RESULT_CANCELED is also what arrives when the splash finishes without
                        // setting a result, and it closes this activity as well.
                        finish()
                    }
                    else -> {
                        Log.w(TAG, "不明なresultCode : $resultCode")
                    }
                }
            }

            // 利用規約
            6000 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // Clearing the flag that onPause set lets the following onResume load the
                        // page.
                        skipReloading = false
                    }
                    Activity.RESULT_CANCELED -> {
                        Log.d(TAG, "利用規約に同意しなかった")
                        // Set so that any resume before the finish completes loads nothing.
                        skipReloading = true
                        finish()
                    }
                    else -> {
                        Log.w(TAG, "不明なresultCode : $resultCode")
                    }
                }
            }
            else -> {
                Log.w(TAG, "不明なrequestCode : $requestCode")
                return
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back moves through the WebView history while it has entries. With
                // keepBackDefault set, or an empty history, the key goes to the default handling.
                if (keepBackDefault || !webView.canGoBack()) {
                    super.onKeyDown(keyCode, event)
                } else {
                    // WebViewの履歴を戻る
                    webView.goBack()
                    true
                }
            }
            else -> false
        }
    }

    /**
     * Resets isResumeRunning so the next resume is not blocked as a duplicate. Sets skipReloading
     * so that resume starts no new load, unless onActivityResult clears it first.
     */
    override fun onPause() {
        Log.d(TAG, "onPause()")
        // 2重起動をブロック
        isResumeRunning = false
        // 即時のonResume() 時のリロードを回避
        skipReloading = true

        super.onPause()
        webView.onPause()
    }

}
