/*
 * Shows a non-cancellable error alert with the given title and message, meant to run on the UI
 * thread. Its single button hands off to DialogClickListener with the same kind: kind 0 labels the
 * button as a restart and relaunches MainActivity, and any other kind labels it for the Play Store
 * and opens the store page.
 */
package app.ui;

import android.app.AlertDialog;

public final class ErrorDialogRunnable implements Runnable {
   public final int kind;
   public final BaseActivity activity;
   public final String title;
   public final String message;

   @Override
   public final void run() {
      switch(kind) {
      case 0: {
         BaseActivity activity = this.activity;
         String title = this.title;
         String message = this.message;
         // With cancel turned off, neither back nor an outside tap closes the alert, so the user
         // has to take the button's action.
         new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
               .setPositiveButton("再起動する", new DialogClickListener(activity, 0)).show();
         return;
      }
      default: {
         BaseActivity activity = this.activity;
         String title = this.title;
         String message = this.message;
         new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
               .setPositiveButton("Google Play ストアに移動", new DialogClickListener(activity, 1)).show();
         return;
      }
      }
   }

   public ErrorDialogRunnable(BaseActivity activity, String title, String message, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.title = title;
      this.message = message;
   }
}
