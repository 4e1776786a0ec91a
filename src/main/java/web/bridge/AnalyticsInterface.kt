package web.bridge

import android.app.Activity
import android.webkit.WebView

/** Page bridge "analyticsInterface". */
class AnalyticsInterface(activity: Activity, webView: WebView) : AbstractJsInterface(activity, webView)
