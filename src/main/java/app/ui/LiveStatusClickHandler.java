/*
 * Handles a tap on the live status control as a one-argument Kotlin function. It reads the
 * activity's liveStatusInfo, then disables the record button. When not recording, it runs
 * LiveStreamTask mode 9 on the UI thread and posts mode 10 to the main looper one second later.
 * When recording and on air, it does the same with modes 12 and 21. When recording but not on air,
 * it finishes streaming.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import jp.dranevia.android.LiveStreamingActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import live.video.VideoResponse;

public final class LiveStatusClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
    public final LiveStreamingActivity activity;

    public LiveStatusClickHandler(LiveStreamingActivity liveStreamingActivity) {
        super(1);
        this.activity = liveStreamingActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        LiveStreamingActivity liveStreamingActivity = this.activity;
        VideoResponse videoResponse = liveStreamingActivity.liveStatusInfo;
        if (videoResponse != null) {
            VideoResponse.VideoState videoState = videoResponse.video.state;
            // A null state ignores the tap entirely and leaves the record button enabled.
            if (videoState != null) {
                liveStreamingActivity.disableRecordButton();
                if (!liveStreamingActivity.isRecordingActive()) {
                    // runOnUiThread runs the task right away when already on the UI thread, so the
                    // first step always comes before the delayed one.
                    liveStreamingActivity.runOnUiThread(new LiveStreamTask(liveStreamingActivity, 9));
                    new Handler(Looper.getMainLooper()).postDelayed(new LiveStreamTask(liveStreamingActivity, 10), 1000L);
                } else if (videoState == VideoResponse.VideoState.Onair) {
                    liveStreamingActivity.runOnUiThread(new LiveStreamTask(liveStreamingActivity, 12));
                    new Handler(Looper.getMainLooper()).postDelayed(new LiveStreamTask(liveStreamingActivity, 21), 1000L);
                } else {
                    liveStreamingActivity.finishStreaming();
                }
            }
        } else {
            // Reading liveStatusInfo before it is set throws UninitializedPropertyAccessException,
            // so the throw null after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("liveStatusInfo");
            throw null;
        }
        return Unit.INSTANCE;
    }
}
