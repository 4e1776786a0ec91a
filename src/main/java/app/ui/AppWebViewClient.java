package app.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Keeps every link inside the WebView and calls pageFinishedCallback after each page finishes
 * loading.
 */
public final class AppWebViewClient extends WebViewClient {
   public final BaseActivity activity;

   @Override
   public void onPageFinished(WebView view, String url) {
      // Any throwable is rethrown unchecked, and pageFinishedCallback is then skipped.
      try {
         super.onPageFinished(view, url);
         // With a null url the host check and the layout flag are skipped, but the callback still
         // fires.
         if (url != null) {
            BaseActivity pageActivity = this.activity;
            String host = "";
            try {
               URL parsedUrl = new URL(url);
               host = parsedUrl.getHost();
            } catch (MalformedURLException e) {
               // A scheme URL does not know (about:, data:, the string "null") has no host to check.
            }
            if (!Intrinsics.areEqual(host, "videohost.example")) {
               StringsKt.contains(host, ".videohost.example", false);
            }

            pageActivity.findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
         }

         BaseActivity.PageFinishedCallback callback = this.activity.pageFinishedCallback;
         if (callback != null) {
            callback.onReady();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }

   }

   public AppWebViewClient(BaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // The page that asked for accelerometer events is left; a new page asks for its own.
      if (this.activity.sensorBridge != null) {
         this.activity.sensorBridge.release();
      }
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      // Returning true always cancels the default navigation and the target is loaded by hand. A
      // request without a URL loads the string "null".
      if (view != null) {
         String target;
         resolve: {
            if (request != null) {
               Uri uri = request.getUrl();
               if (uri != null) {
                  target = uri.toString();
                  break resolve;
               }
            }

            target = null;
         }

         view.loadUrl(String.valueOf(target));
      }

      return true;
   }

   // Rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so the caught throwable propagates unchanged.
      throw (T) thrown;
   }
}
