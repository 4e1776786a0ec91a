/*
 * Callback that receives a VideoResponse for a PinCodeActivity and posts an EndLiveListener, built
 * from the activity, that response and the stored VideoInfo, to the UI thread.
 */
package jp.dranevia.android;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import listeners.EndLiveListener;
import live.video.VideoInfo;
import live.video.VideoResponse;

public final class PinCodeStatusHandler extends Lambda<Unit> implements Function1<Object, Unit> {
    public final PinCodeActivity activity;
    public final VideoInfo videoInfo;

    public PinCodeStatusHandler(PinCodeActivity activity, VideoInfo videoInfo) {
        super(1);
        this.activity = activity;
        this.videoInfo = videoInfo;
    }

    @Override public final Unit invoke(Object o) {
        // The cast throws ClassCastException if the argument is not a VideoResponse.
        VideoResponse status = (VideoResponse) o;
        this.activity.runOnUiThread(
                new EndLiveListener(this.activity, status, this.videoInfo));
        return Unit.INSTANCE;
    }
}
