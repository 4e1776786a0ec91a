/*
 * Re-enables a view and restores full opacity. ViewClickListener posts it 3000 ms after disabling
 * and dimming the clicked button, and both kinds do the same thing.
 */
package app.ui;

import android.view.View;

public final class EnableViewRunnable implements Runnable {
   public final int kind;
   public final View view;

   @Override
   public final void run() {
      switch(kind) {
      case 0: {
         View target = this.view;
         target.setEnabled(true);
         target.setAlpha(1.0F);
         return;
      }
      default: {
         View target = this.view;
         target.setEnabled(true);
         target.setAlpha(1.0F);
         return;
      }
      }
   }

   public EnableViewRunnable(View view, int kind) {
      this.kind = kind;
      this.view = view;
   }
}
