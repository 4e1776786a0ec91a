/*
 * Click listener for two screens, with kind fixed by the constructor to match owner's type. Kind 0
 * clears MainActivity's resume and reload flags and calls onResume again, then disables and dims
 * the button until EnableViewRunnable restores it 3000 ms later. Kind 1 submits the PIN if camera
 * and microphone are allowed, otherwise it shows a permission toast and requests them.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import jp.dranevia.android.MainActivity;
import jp.dranevia.android.PinCodeActivity;
import jp.dranevia.android.production.R;

public final class ViewClickListener implements View.OnClickListener {
   public final int kind;
   public final Object owner;

   @Override
   public final void onClick(View it) {
      switch(kind) {
      case 0: {
         MainActivity mainActivity = (MainActivity)this.owner;
         mainActivity.isResumeRunning = false;
         mainActivity.skipReloading = false;
         mainActivity.onResume();
         // Keeping the button disabled for three seconds stops repeated taps from calling onResume
         // again and again.
         it.setEnabled(false);
         it.setAlpha(0.8F);
         new Handler().postDelayed(new EnableViewRunnable(it, 0), 3000L);
         return;
      }
      default: {
         PinCodeActivity pinActivity = (PinCodeActivity)this.owner;
         // Unlike PinKeyListener, this path checks neither code completeness nor the policy flag
         // before submitting.
         if (pinActivity.hasCameraPermission() && pinActivity.hasAudioPermission()) {
            pinActivity.submitCode();
         } else {
            pinActivity.showToast(pinActivity, R.string.permission_error, Toast.LENGTH_SHORT);
            pinActivity.requestCameraAndMicPermissions();
         }
         return;
      }
      }
   }

   public ViewClickListener(MainActivity activity) {
      this.kind = 0;
      this.owner = activity;
   }

   public ViewClickListener(PinCodeActivity activity) {
      this.kind = 1;
      this.owner = activity;
   }
}
