/*
 * Returns true from onSingleTapUp, so GestureDetector.onTouchEvent reports true when a tap is
 * released.
 */
package app.ui2;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Single tap listener.
 */
public final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
