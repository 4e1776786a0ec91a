/*
 * Animates the live screen's connection status view in or out and logs the status. run attaches a
 * LiveTransitionListener to a Slide from the top edge, starts a delayed transition on the main
 * layout and then flips the view's visibility. Because the transition was started first, that
 * change is animated.
 */
package connection;

import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;

import app.ui.LiveTransitionListener;
import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.util.DebugLogView;
import jp.dranevia.android.util.LiveConnectionStatusView;

/**
 * Slides the connection status banner in (show) or out on the UI thread and puts the status into
 * the debug log view. LiveTransitionListener finishes the change when the slide starts and ends.
 */
public final class ConnectionStatusTask implements Runnable {
    public final LiveStreamingActivity activity;
    public final LiveConnectionStatusView.ConnectionStatus status;
    public final boolean show;

    public ConnectionStatusTask(LiveStreamingActivity activity, LiveConnectionStatusView.ConnectionStatus status, boolean show) {
        this.activity = activity;
        this.status = status;
        this.show = show;
    }

    @Override
    public void run() {
        LiveConnectionStatusView statusView = activity.getConnectionStatusView();
        Slide slide = new Slide(Gravity.TOP);
        slide.addListener(new LiveTransitionListener(show, activity, status));
        // The delayed transition has to begin before the visibility change; set after it, the
        // banner would appear or vanish without sliding.
        TransitionManager.beginDelayedTransition(activity.getMainLayout(), slide);
        statusView.setVisibility(show ? View.VISIBLE : View.GONE);
        statusView.invalidate();
        // This runs for both showing and hiding, so every status change reaches the debug log.
        DebugLogView.updateStats(activity.getDebugLogView(), null, null, null, null, status.getLogName(), 15);
    }
}
