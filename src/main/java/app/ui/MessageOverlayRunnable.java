/*
 * Shows a timed message overlay: a KProgressHUD whose custom view is the given image and whose
 * label is the message. The HUD is stored as the activity's progressHud and hidden after
 * hideMilliTime ms by IndicatorRunnable kind 2. BaseActivity.showMessage builds the image and
 * posts this runnable to the UI thread.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;

public final class MessageOverlayRunnable implements Runnable {
   public final BaseActivity activity;
   public final ImageView imageView;
   public final String message;
   public final long hideMilliTime;

   @Override
   public final void run() {
      BaseActivity activity = this.activity;
      ImageView imageView = this.imageView;
      String message = this.message;
      long hideMilliTime = this.hideMilliTime;
      KProgressHUD progressHud = new KProgressHUD(activity);
      progressHud.progressDialog.setView(imageView);
      KProgressHUD.ProgressDialog dialog = progressHud.progressDialog;
      // The label field is always set; the text view is updated and made visible only if it
      // already exists.
      dialog.label = message;
      TextView labelText = dialog.labelText;
      if (labelText != null) {
         labelText.setText(message);
         dialog.labelText.setVisibility(View.VISIBLE);
      }
      progressHud.setCancellable(false);
      progressHud.animateSpeed = 2;
      progressHud.setDimAmount(0.5F);
      progressHud.show();
      // Stored so that a later dismissIndicator, or showIndicator's null check, sees this overlay.
      activity.progressHud = progressHud;
      // new Handler() binds to this thread's looper, here the UI thread, so the hide runs there
      // too; for example, hideMilliTime 2000 hides the overlay two seconds after show.
      new Handler().postDelayed(new IndicatorRunnable(activity, 2), hideMilliTime);
   }

   public MessageOverlayRunnable(BaseActivity activity, ImageView imageView, String message, long hideMilliTime) {
      this.activity = activity;
      this.imageView = imageView;
      this.message = message;
      this.hideMilliTime = hideMilliTime;
   }
}
