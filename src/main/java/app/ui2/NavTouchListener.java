/*
 * Reports single taps on RecyclerView rows without taking over touch handling. Each intercepted
 * event is hit-tested against the children. When a row is under the finger, the event goes to a
 * GestureDetector whose SingleTapListener returns true on tap release, and that release calls the
 * item callback with the row and its adapter position.
 */
package app.ui2;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Nav touch listener
 */
public final class NavTouchListener implements RecyclerView.OnItemTouchListener {
    public final OnItemClickListener listener;
    public final GestureDetector gestureDetector;

    public NavTouchListener(final Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new SingleTapListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();

        // Topmost child under the touch point
        View child = null;
        // Walks from the last child down because later children draw on top; bounds include
        // translation so rows mid-animation are hit where they appear, and edges count as inside.
        for (int i = recyclerView.getChildCount() - 1; i >= 0; --i) {
            final View candidate = recyclerView.getChildAt(i);
            float translationX = candidate.getTranslationX();
            float translationY = candidate.getTranslationY();
            if (x >= candidate.getLeft() + translationX
                    && x <= candidate.getRight() + translationX
                    && y >= candidate.getTop() + translationY
                    && y <= candidate.getBottom() + translationY) {
                child = candidate;
                break;
            }
        }

        if (child != null && gestureDetector.onTouchEvent(motionEvent)) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            listener.onItemClick(child, holder != null ? holder.getAdapterPosition() : -1);
        }
        // Returning false leaves the gesture to the RecyclerView, which is why onTouchEvent can
        // stay empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {}

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
}
