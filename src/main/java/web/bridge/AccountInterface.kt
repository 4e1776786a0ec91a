package web.bridge

import android.app.Activity
import android.webkit.WebView

/** Page bridge "accountInterface". */
class AccountInterface(activity: Activity, webView: WebView) : AbstractJsInterface(activity, webView)
