/*
 * Shows or hides the live screen's top message with an animated layout change and records the
 * choice in isStatusShown. When showing, it first picks the text from the live's video state. When
 * hiding, the text is left as it was.
 */
package overlay;

import android.transition.TransitionManager;
import android.view.View;

import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.production.R;
import live.video.VideoResponse;

/**
 * Shows (shown) or takes down the status banner above the connection status: while recording,
 * it tells that the live is not on air yet or no longer.
 */
public final class StatusShownTask implements Runnable {
    public final LiveStreamingActivity activity;
    public final boolean shown;

    public StatusShownTask(LiveStreamingActivity activity, boolean shown) {
        this.activity = activity;
        this.shown = shown;
    }

    @Override
    public void run() {
        if (shown) {
            // An End state picks the end message; every other state, null included, picks the
            // not-yet-on-air message.
            VideoResponse.VideoState state = activity.liveStatusInfo.video.state;
            activity.getTopMessage().setText(state == VideoResponse.VideoState.End
                    ? R.string.live_top_message_end : R.string.live_top_message_pre);
        }
        TransitionManager.beginDelayedTransition(activity.getMainLayout());
        activity.getTopMessage().setVisibility(shown ? View.VISIBLE : View.GONE);
        activity.isStatusShown = shown;
    }
}
