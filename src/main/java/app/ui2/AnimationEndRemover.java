/*
 * Animation listener that removes the given layout from its parent once the animation ends, so the
 * view stays attached while it animates; the start and repeat callbacks do nothing.
 */
package app.ui2;

import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class AnimationEndRemover implements Animation.AnimationListener {
    public final ViewGroup parent;
    public final ConstraintLayout view;

    public AnimationEndRemover(ViewGroup parent, ConstraintLayout view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        parent.removeView(view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
