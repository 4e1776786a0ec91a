/*
 * Runs one of two UI actions, chosen by the constructor that built it. Built with an activity, it
 * records a frame rate, shows it in the debug stats view and re-enables the record button. Built
 * with a context, it shows a long toast about the monthly coin purchase limit. target holds the
 * activity or the context, and run casts it back according to mode.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.util.DebugLogView;

public final class LiveTask implements Runnable {
    /**
     * Set to 0 or 1 by the constructors, and it decides both the cast of target and the branch
     * taken in run.
     */
    public final int mode;
    public final int value;
    public final Object target;

    public LiveTask(LiveStreamingActivity liveStreamingActivity, int value) {
        this.mode = 0;
        this.target = liveStreamingActivity;
        this.value = value;
    }

    public LiveTask(Context context, int value) {
        this.mode = 1;
        this.target = context;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                LiveStreamingActivity liveStreamingActivity = (LiveStreamingActivity) this.target;
                // The field is set first, so updateStats receives the new rate.
                liveStreamingActivity.frameRate = this.value;
                DebugLogView.updateStats(liveStreamingActivity.getDebugLogView(), liveStreamingActivity.frameRate, null, null, null, null, 30);
                // The button is enabled only if it is disabled, and its view goes back to full
                // opacity at the same time.
                if (!liveStreamingActivity.getRecordButton().isEnabled()) {
                    liveStreamingActivity.getRecordButton().setEnabled(true);
                    liveStreamingActivity.getRecordButtonView().setAlpha(1.0f);
                    return;
                }
                return;
            default:
                Context context = (Context) this.target;
                // value is the remaining amount in yen. The Japanese text says this month's coin
                // purchase limit is reached and how much can still be bought.
                Toast.makeText(context, "今月購入できるコインの上限に達しています。\n残り" + this.value + "円分のコインが購入可能です。", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
