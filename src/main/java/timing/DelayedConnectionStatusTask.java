/*
 * Hides the connection status banner later, but only if nothing has changed since this task was
 * created. The activity is expected to post this task with a delay. It holds the activity and the
 * status it was made for.
 */
package timing;

import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.util.LiveConnectionStatusView;

/**
 * Takes down the connection status banner shown for status, unless another status or a hide
 * came since.
 */
public final class DelayedConnectionStatusTask implements Runnable {
    public final LiveStreamingActivity activity;
    public final LiveConnectionStatusView.ConnectionStatus status;

    public DelayedConnectionStatusTask(LiveStreamingActivity activity, LiveConnectionStatusView.ConnectionStatus status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {
        // Both checks must pass. If the activity has moved to another status, or the view no
        // longer shows a status, the task does nothing.
        if (activity.getConnectionStatus() == status && activity.getConnectionStatusView().shownStatus) {
            activity.updateConnectionStatus(status, false, false);
        }
    }
}
