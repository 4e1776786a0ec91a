/*
 * SwipeRefreshLayout that measures horizontal finger movement and declines to intercept move
 * events, leaving them to its children, while on each move and up it asks the web view child for a
 * scroll offset. When the web view shows the program URL with a trailing slash, a script reads
 * scrollTop of the vertical-scroll element that matches the active slide and hands the result to
 * ScrollTopCallback. Down events reset the horizontal tracking for each gesture, and the web view
 * is found lazily by id inside this layout.
 */
package jp.dranevia.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import kotlin.jvm.functions.Function0;
import jp.dranevia.android.production.R;
import kotlin.Lazy;
import kotlin.LazyKt;
import web.ScrollTopCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Objects;

public final class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {

    public final Lazy webViewLazy;
    /**
     * Minimum distance in pixels that a touch must move to count as a drag, scaled for the device
     * density.
     */
    public int touchSlop = 0;

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        webViewLazy = LazyKt.lazy(new Function0() {
            @Override public Object invoke() {
                return findViewById(R.id.web_view);
            }
        });
    }

    private final WebView getWebView() {
        Object webView = webViewLazy.getValue();

        return (WebView) webView;
    }

    /**
     * X of the latest down event; swipeStarted records that this gesture has moved sideways beyond
     * touchSlop.
     */
    public float startX = DEFAULT_VALUE;
    public boolean swipeStarted = false;

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            final MotionEvent copiedEvent = MotionEvent.obtain(event);
            startX = copiedEvent.getX();
            copiedEvent.recycle();
            Log.d(TAG, "prevX: " + startX);
            // ターン毎に初期化
            swipeStarted = false;
            break;
        case MotionEvent.ACTION_MOVE:
            final float eventX = event.getX();
            // Only horizontal distance is measured; for example, start 100 and now 130 with a slop
            // of 24 gives xDiff 30, so swipeStarted becomes true.
            final float xDiff = Math.abs(eventX - startX);

            Log.d(TAG, "eventX: " + eventX);
            Log.d(TAG, "eventY: " + event.getY());
            Log.d(TAG, "xDiff: " + xDiff);
            Log.d(TAG, "scrollY: " + getWebView().getScrollY());
            Log.d(TAG, "top: " + getWebView().getTop());
            Log.d(TAG, "canScrollVertically -1: " + getWebView().canScrollVertically(-1));
            Log.d(TAG, "canScrollVertically 1: " + getWebView().canScrollVertically(1));
            Log.d(TAG, "hasNestedScrollingParent: " + getWebView().hasNestedScrollingParent());

            evaluateScrollTop();

            // Both branches return false, so move events are never intercepted here; the flag only
            // records state until the next down clears it.
            if (swipeStarted || xDiff > touchSlop) {
                // スワイプ開始と判断
                swipeStarted = true;
                return false;
            }
            // 移動中はイベントを横取りしない
            return false;
        case MotionEvent.ACTION_UP:
            evaluateScrollTop();
            break;
        }

        // Down, up and any other action go to SwipeRefreshLayout's own interception logic.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Called on every move as well as on up, so the script can be evaluated many times during one
     * drag.
     */
    public final void evaluateScrollTop() {
        Log.d(TAG, "web_view.url: " + getWebView().getUrl());
        Log.d(TAG, "programURL: " + getResources().getString(
                R.string.dranevia_content_program_url) + "/");

        // Objects.equals accepts a null URL, as before the first page load, and simply returns
        // false.
        if (Objects.equals(getWebView().getUrl(), getResources().getString(
                R.string.dranevia_content_program_url) + "/")) {
            // The script takes the first element with class dranevia-active, reads N from its
            // slide-N class, and returns scrollTop of the Nth vertical-scroll element, or 0 if
            // none matches.
            String javascript = "(function() {\n" +
                "    var scrollTop = 0;\n" +
                "    var draneviaActive = document.getElementsByClassName(\"dranevia-active\")\n" +
                "    if (draneviaActive.length > 0) {\n" +
                "        draneviaActive[0].classList.forEach(function(value) {\n" +
                "            var regexp = /^slide-(\\d+)$/;\n" +
                "            var v = value.match(regexp);\n" +
                "            if (v != null) {\n" +
                "                scrollTop = document.getElementsByClassName(\"vertical-scroll\")[parseInt(v[1])].scrollTop;\n" +
                "            }\n" +
                "        })\n" +
                "    }\n" +
                "    \n" +
                "    return scrollTop;\n" +
                "})()";
            // evaluateJavascript is asynchronous; the callback receives the result later as a JSON
            // string, such as "120".
            getWebView().evaluateJavascript(javascript, new ScrollTopCallback(this));
        }
    }

    private static final String TAG = "OnlyVerticalSwipeRefres";

    /**
     * Starting value of startX before any down event arrives.
     */
    private static final float DEFAULT_VALUE = 0;
}
