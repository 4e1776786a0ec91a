/*
 * An animator listener that, on every frame, copies two named animated values into the record
 * button's fields and then redraws the button.
 */
package views;

import android.animation.ValueAnimator;

import jp.dranevia.android.util.RecordButtonView;

/**
 * Moves the record button's corner radius and scale along the animation and redraws it.
 */
public final class ButtonAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final RecordButtonView view;

    public ButtonAnimationListener(RecordButtonView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The keys must match the property names the animator was built with.
        view.radius = (Float) animation.getAnimatedValue("PROPERTY_RADIUS");
        view.scale = (Float) animation.getAnimatedValue("PROPERTY_SCALES");
        // Without this call, the new radius and scale would not show until some other redraw.
        view.invalidate();
    }
}
