/*
 * Shows a message on HomeActivity either as a toast or as a blocking alert, and is meant to be run
 * on the UI thread, where both are created.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.Toast;

import jp.dranevia.android.HomeActivity;

/**
 * Kind 0 shows the message as a short toast. Any other kind shows a non-cancellable alert whose
 * button closes the app.
 */
public final class HomeMessageRunnable implements Runnable {
   public final int kind;
   public final HomeActivity activity;
   public final String message;

   @Override
   public final void run() {
      HomeActivity homeActivity;
      String text;
      switch(kind) {
      case 0:
         homeActivity = this.activity;
         text = this.message;
         // Uses the activity as the context, so the toast is tied to the home screen.
         Toast.makeText(homeActivity, text, Toast.LENGTH_SHORT).show();
         return;
      default:
         homeActivity = this.activity;
         text = this.message;
         String buttonLabel = "アプリを閉じる";
         new AlertDialog.Builder(homeActivity).setMessage(text).setCancelable(false)
               .setPositiveButton(buttonLabel, (dialog, which) -> activity.finishAffinity()).show();
         return;
      }
   }

   public HomeMessageRunnable(HomeActivity activity, String message, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.message = message;
   }
}
