/*
 * Connects the swipe gesture to MainActivity's WebView, so each pull reloads the page currently
 * shown.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.dranevia.android.MainActivity;

/** Pull to refresh reloads the page; the page-finished callback ends the spinner. */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MainActivity activity;

    public RefreshListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.getWebView().reload();
    }
}
