package app.ui;

import android.content.Context;
import android.widget.Toast;

import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.util.DebugLogView;
import kotlin.jvm.internal.Intrinsics;

/**
 * Which constructor ran fixes mode and the type of target. Mode 0 gets a LiveStreamingActivity and
 * mode 1 a Context, and the casts in run rely on this.
 */
public final class LiveTask implements Runnable {
    public final int mode;
    public final int value;
    public final Object target;

    public LiveTask(LiveStreamingActivity liveStreamingActivity, int i) {
        this.mode = 0;
        this.target = liveStreamingActivity;
        this.value = i;
    }

    public LiveTask(Context context, int i) {
        this.mode = 1;
        this.target = context;
        this.value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        int i2 = this.value;
        switch (i) {
            case 0:
                LiveStreamingActivity liveStreamingActivity = (LiveStreamingActivity) this.target;
                int i3 = LiveStreamingActivity.initialCount;
                Intrinsics.checkNotNullParameter(liveStreamingActivity, "this$0");
                liveStreamingActivity.frameRate = i2;
                DebugLogView.updateStats(liveStreamingActivity.getDebugLogView(), liveStreamingActivity.frameRate, null, null, null, null, 30);
                // A frame-rate update also re-enables the record button and restores its full
                // opacity. This happens only when the button was disabled.
                if (!liveStreamingActivity.getRecordButton().isEnabled()) {
                    liveStreamingActivity.getRecordButton().setEnabled(true);
                    liveStreamingActivity.getRecordButtonView().setAlpha(1.0f);
                    return;
                }
                return;
            default:
                Context context = (Context) this.target;
                Intrinsics.checkNotNullParameter(context, "$context");
                // value is the remaining amount in yen. The Japanese text says this month's coin
                // purchase limit is reached and how much can still be bought. Duration 1 is
                // Toast.LENGTH_LONG.
                Toast.makeText(context, "今月購入できるコインの上限に達しています。\n残り" + i2 + "円分のコインが購入可能です。", 1).show();
                return;
        }
    }
}
