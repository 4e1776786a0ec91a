/*
 * Lets a web page's file input open the system file picker. Each request replaces the callback
 * kept on BaseActivity and launches a chooser for any openable file under request code 1009. The
 * answer is left to BaseActivity.onActivityResult.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Opens the system file picker for the page's file inputs. The pick comes back to
 * BaseActivity.onActivityResult under request code 1009, which hands it to filePathCallback.
 */
public final class AppWebChromeClient extends WebChromeClient {
    public final BaseActivity activity;

    public AppWebChromeClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A chooser still open from before gets no result, as the page asks again.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        // The callback is kept on the activity because only the activity receives the picker's
        // result.
        activity.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), 1009);
        // Returning true tells the WebView that filePathCallback will be answered.
        return true;
    }
}
