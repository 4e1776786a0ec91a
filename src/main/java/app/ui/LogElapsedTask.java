/*
 * A Runnable that sends an elapsed time, widened to double, and the activity's average bitrate
 * into its debug stats view. The activity and the elapsed time are fixed at construction, while
 * the bitrate is read only when run executes.
 */
package app.ui;

import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.util.DebugLogView;

public final class LogElapsedTask implements Runnable {
    public final LiveStreamingActivity activity;
    public final long elapsed;

    public LogElapsedTask(LiveStreamingActivity liveStreamingActivity, long elapsed) {
        this.activity = liveStreamingActivity;
        this.elapsed = elapsed;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LiveStreamingActivity liveStreamingActivity = this.activity;
        DebugLogView.updateStats(liveStreamingActivity.getDebugLogView(), null, (double) this.elapsed, liveStreamingActivity.getAverageBitrate(), null, null, 25);
    }
}
