/*
 * Ends a removal animation for MainActivity. When the animation ends, it takes the soft keyboard
 * view out of the root ConstraintLayout and makes the web view visible again; start and repeat
 * events are ignored.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.dranevia.android.MainActivity;

public final class ViewRemoveAnimationListener implements Animation.AnimationListener {
   public final ConstraintLayout constraintRootView;
   public final View softKeyboardView;
   public final MainActivity activity;

   @Override
   public void onAnimationEnd(Animation animation) {
      // Removing the view only at the end lets the animation play on it before it leaves the
      // layout.
      this.constraintRootView.removeView(this.softKeyboardView);
      MainActivity mainActivity = this.activity;
      mainActivity.getWebView().setVisibility(View.VISIBLE);
   }

   public ViewRemoveAnimationListener(ConstraintLayout constraintRootView, View softKeyboardView, MainActivity activity) {
      this.constraintRootView = constraintRootView;
      this.softKeyboardView = softKeyboardView;
      this.activity = activity;
   }

   @Override
   public void onAnimationRepeat(Animation animation) {
   }

   @Override
   public void onAnimationStart(Animation animation) {
   }
}
