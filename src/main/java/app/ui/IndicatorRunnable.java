/*
 * Carries out BaseActivity's HUD show and hide steps. dismissIndicator and showIndicator post it
 * to the UI thread, and MessageOverlayRunnable schedules kind 2 after a delay.
 */
package app.ui;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Kind 0 dismisses and clears progressHud. Kind 1 shows a new non-cancellable, dimmed HUD. Any
 * other kind goes through dismissIndicator, which runs kind 0.
 */
public final class IndicatorRunnable implements Runnable {
   public final int kind;
   public final BaseActivity activity;

   @Override
   public final void run() {
      switch(kind) {
      case 0: {
         BaseActivity activity = this.activity;
         KProgressHUD progressHud = activity.progressHud;
         if (progressHud != null) {
            if (progressHud.isShowing()) {
               progressHud.dismiss();
            }

            // The field is cleared even when the HUD is no longer showing, so a later
            // showIndicator is not blocked and creates a new one.
            activity.progressHud = null;
         }
         return;
      }
      case 1: {
         BaseActivity activity = this.activity;
         KProgressHUD progressHud = new KProgressHUD(activity);
         progressHud.setStyle(1);
         progressHud.setCancellable(false);
         progressHud.animateSpeed = 2;
         progressHud.setDimAmount(0.5F);
         progressHud.show();
         // Stored only after show, so showIndicator's null check sees the HUD only from this
         // point.
         activity.progressHud = progressHud;
         return;
      }
      default: {
         BaseActivity activity = this.activity;
         // Kind 2 is the delayed hide from MessageOverlayRunnable; dismissIndicator runs kind 0,
         // which dismisses and clears the stored HUD.
         activity.dismissIndicator();
         return;
      }
      }
   }

   public IndicatorRunnable(BaseActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }
}
