/*
 * Applies a next-live status answer to the live screen. run assigns liveStatusInfo before calling
 * updateLiveStatus, so the update works on the new answer.
 */
package app.notice;

import org.json.JSONObject;

import jp.dranevia.android.LiveStreamingActivity;
import live.video.VideoResponse;

/**
 * Applies a next-live status answer ({"video": ...}) to the live screen: title, status label,
 * colour and banner.
 */
public final class ErrorMessageTask implements Runnable {
    public final LiveStreamingActivity activity;
    public final JSONObject response;

    public ErrorMessageTask(LiveStreamingActivity activity, JSONObject response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        activity.liveStatusInfo = new VideoResponse(response);
        activity.updateLiveStatus();
    }
}
