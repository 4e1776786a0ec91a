/*
 * Base for the app's web-backed activities, holding state that the helper classes in this package
 * read and write: the progress HUD, analytics manager, page-finished callback, file-chooser
 * callback and motion-sensor bridge. Lifecycle overrides flush cookies and stop the sensor on
 * pause and destroy, and restart it on resume. The indicator and message methods post
 * IndicatorRunnable or MessageOverlayRunnable to the UI thread, and those runnables set or clear
 * progressHud.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;

import app.analytics.AnalyticsManager;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;
import com.kaopiz.kprogresshud.KProgressHUD;
import jp.dranevia.android.production.R;
import web.bridge.EventIdProvider;
import web.bridge.MotionSensorInterface;

public abstract class BaseActivity extends AppCompatActivity {
   /**
    * Set by IndicatorRunnable kind 1 and by MessageOverlayRunnable, and cleared by
    * IndicatorRunnable kind 0; showIndicator does nothing while it is non-null.
    */
   public KProgressHUD progressHud;
   public AnalyticsManager bridge;
   /**
    * AppWebViewClient.onPageFinished calls this after each finished load when it is non-null.
    */
   public BaseActivity.PageFinishedCallback pageFinishedCallback;
   /**
    * Pending answer for the web page's file chooser; onActivityResult answers it once and then
    * nulls it.
    */
   public ValueCallback<Uri[]> filePathCallback;
   /**
    * AppWebViewClient releases it on each page start; onPause and onDestroy stop it, and onResume
    * starts it again.
    */
   public MotionSensorInterface sensorBridge;

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Hands the picked file back to the web page's file chooser
      if (requestCode == 1009 && data != null) {
         // A pick always yields exactly one URI.
         String dataString = data.getDataString();
         if (dataString != null) {
            Uri uri = Uri.parse(dataString);
            Uri[] uris = new Uri[]{uri};
            ValueCallback<Uri[]> callback = this.filePathCallback;
            if (callback != null) {
               callback.onReceiveValue(uris);
               // Cleared right after answering, so the block below does not answer the same
               // callback a second time with null.
               this.filePathCallback = null;
            }
         }
      }
      // A cancelled pick, or one without a data string, answers the chooser with no files, so the
      // page can open it again.
      if (requestCode == 1009 && this.filePathCallback != null) {
         this.filePathCallback.onReceiveValue(null);
         this.filePathCallback = null;
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      Log.d("BaseActivity", "onCreate()");
      super.onCreate(savedInstanceState);
      AnalyticsManager manager = new AnalyticsManager(this);
      this.bridge = manager;
   }

   @Override
   public void onPause() {
      // Writes in-memory cookies to storage, so the web session survives if the process is killed
      // while paused.
      CookieManager.getInstance().flush();
      MotionSensorInterface sensor = this.sensorBridge;
      if (sensor != null) {
         sensor.stopListening();
      }

      super.onPause();
   }

   @Override
   public void onDestroy() {
      // onDestroy runs on the UI thread, so runOnUiThread runs the dismissal at once, before the
      // window goes away.
      this.dismissIndicator();
      CookieManager.getInstance().flush();
      MotionSensorInterface sensor = this.sensorBridge;
      if (sensor != null) {
         sensor.stopListening();
      }

      super.onDestroy();
   }

   @Override
   public void onResume() {
      MotionSensorInterface sensor = this.sensorBridge;
      if (sensor != null) {
         // Restarted on every resume because onPause stops it; the callback name is the fixed
         // prefix plus EventIdProvider.uniqueId().
         sensor.startListening(Intrinsics.stringPlus("draneviaGetAccelerometer", EventIdProvider.uniqueId()), true);
      }

      super.onResume();
   }

   /**
    * Posts IndicatorRunnable kind 0; when no HUD is stored, that runnable does nothing.
    */
   public final void dismissIndicator() {
      Log.d("BaseActivity", "dismissIndicator() : " + this.getClass().getSimpleName());
      this.runOnUiThread(new IndicatorRunnable(this, 0));
   }

   /** Shows the progress HUD unless one is already up. Callable from any thread. */
   public final void showIndicator() {
      Log.d("BaseActivity", "showIndicator() : " + this.getClass().getSimpleName());
      if (this.progressHud != null) {
         Log.d("BaseActivity", "showIndicator() すでに KProgressHUD 起動中");
         return;
      }
      this.runOnUiThread(new IndicatorRunnable(this, 1));
   }

   /**
    * Replaces any current indicator with a HUD showing a cross icon and the message;
    * MessageOverlayRunnable hides it after hideMilliTime ms.
    */
   public final void showMessage(String message, long hideMilliTime) {
      if (this.progressHud != null) {
         this.dismissIndicator();
      }

      ImageView imageView = new ImageView(this.getApplicationContext());
      imageView.setImageResource(R.drawable.ic_cross_lightgray);
      this.runOnUiThread(new MessageOverlayRunnable(this, imageView, message, hideMilliTime));
   }

   /**
    * Invoked by AppWebViewClient each time a page finishes loading.
    */
   public interface PageFinishedCallback {
      void onReady();
   }
}
