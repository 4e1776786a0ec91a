package app.ui;

import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.util.DebugLogView;
import kotlin.jvm.internal.Intrinsics;

/**
 * Pushes the elapsed time and the current average bitrate into the debug overlay.
 */
public final class LogElapsedTask implements Runnable {
    public final LiveStreamingActivity activity;
    public final long elapsed;

    public LogElapsedTask(LiveStreamingActivity liveStreamingActivity, long j) {
        this.activity = liveStreamingActivity;
        this.elapsed = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LiveStreamingActivity liveStreamingActivity = this.activity;
        long j = this.elapsed;
        Intrinsics.checkNotNullParameter(liveStreamingActivity, "this$0");
        int i = LiveStreamingActivity.initialCount;
        // The elapsed time is widened to double, and the frame rate and the other stats are passed
        // as null.
        DebugLogView.updateStats(liveStreamingActivity.getDebugLogView(), null, (double) j, liveStreamingActivity.getAverageBitrate(), null, null, 25);
    }
}
