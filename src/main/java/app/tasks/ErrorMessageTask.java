/*
 * Loads the given URL into MainActivity's WebView when run, so it has to run on the thread that
 * owns that WebView, as WebView calls require.
 */
package app.tasks;

import jp.dranevia.android.MainActivity;

/** Opens a page on the server's origin in the main WebView. */
public final class ErrorMessageTask implements Runnable {
    public final MainActivity activity;
    public final String url;

    public ErrorMessageTask(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        activity.getWebView().loadUrl(url);
    }
}
