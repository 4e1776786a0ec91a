/*
 * Starts a fade-out animation on a view and then runs an optional callback.
 */
package effects;

import android.view.View;
import android.view.animation.Animation;

import kotlin.jvm.functions.Function0;

/**
 * DispatchTask's fade-out: starts the animation on the view (its listener removes the view at the
 * end) and then runs onHidden, which may be null.
 */
public final class FadeOutRunnable implements Runnable {

    public final View view;

    public final Animation animation;

    public final Function0 onHidden;

    public FadeOutRunnable(View view, Animation animation, Function0 onHidden) {
        this.view = view;
        this.animation = animation;
        this.onHidden = onHidden;
    }

    @Override
    public void run() {
        view.startAnimation(animation);
        // startAnimation returns at once, so onHidden runs while the animation is still playing,
        // not after it ends; a null onHidden is skipped.
        if (onHidden != null) {
            onHidden.invoke();
        }
    }
}
