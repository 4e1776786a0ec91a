/*
 * Moves from the PIN screen to the live screen: run hides the indicator, then starts
 * LiveStreamingActivity with the VideoInfo under "info" and the VideoResponse under "status".
 */
package listeners;

import android.content.Intent;

import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.PinCodeActivity;
import live.video.VideoInfo;
import live.video.VideoResponse;

/**
 * Last step of the PIN flow, run on the UI thread: hides the indicator and opens the live screen
 * with the video ("status") and its ingest info ("info"), the extras LiveStreamingActivity reads.
 */
public final class EndLiveListener implements Runnable {
    public final PinCodeActivity activity;
    public final VideoResponse status;
    public final VideoInfo info;

    public EndLiveListener(PinCodeActivity activity, VideoResponse status, VideoInfo info) {
        this.activity = activity;
        this.status = status;
        this.info = info;
    }

    @Override
    public void run() {
        activity.dismissIndicator();
        Intent intent = new Intent(activity, LiveStreamingActivity.class);
        // These keys must match the ones LiveStreamingActivity reads; under a renamed key the
        // value arrives there as missing.
        intent.putExtra("info", info);
        intent.putExtra("status", status);
        activity.startActivity(intent);
    }
}
