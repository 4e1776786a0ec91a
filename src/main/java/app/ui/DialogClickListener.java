/*
 * Handles the button of ErrorDialogRunnable's alerts. Kind 0 restarts the app by launching
 * MainActivity as the root of a cleared task. Any other kind opens the Play Store page named by
 * the app_playstore_url resource. Both branches dismiss the dialog after starting the activity.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import jp.dranevia.android.MainActivity;
import jp.dranevia.android.production.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final int kind;
   public final BaseActivity activity;

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch(this.kind) {
      case 0: {
         Activity activity = this.activity;
         Log.d("BaseActivity", "resetApp()");
         Intent intent = new Intent(activity, MainActivity.class);
         // CLEAR_TASK with NEW_TASK removes the current activities, so MainActivity starts as the
         // only screen.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         activity.startActivity(intent);
         dialog.dismiss();
         return;
      }
      default: {
         BaseActivity activity = this.activity;
         Log.d("BaseActivity", "launchPlayStoreWebsite()");
         String action = Intent.ACTION_VIEW;
         Uri playStoreUri = Uri.parse(activity.getResources().getString(R.string.app_playstore_url));
         activity.startActivity(new Intent(action, playStoreUri));
         dialog.dismiss();
         return;
      }
      }
   }

   public DialogClickListener(BaseActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }
}
