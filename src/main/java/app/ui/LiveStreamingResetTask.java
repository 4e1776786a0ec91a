/*
 * Kotlin zero-argument function that stops the camera stream of the activity's live fragment when
 * that fragment is a CameraFragment. It then schedules LiveStreamTask kind 22 on the main looper
 * 3000 ms later.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.purchase.CameraFragment;
import kotlin.Unit;
import jp.dranevia.android.LiveStreamingActivity;

public final class LiveStreamingResetTask extends Lambda<Unit> implements Function0<Unit> {
    public final LiveStreamingActivity activity;

    @Override
    public Unit invoke() {
        CameraFragment cameraFragment;
        Fragment fragment = activity.liveFragment;
        // instanceof is also false for null, so a missing fragment just skips the stop.
        if (fragment instanceof CameraFragment) {
            cameraFragment = (CameraFragment) fragment;
        } else {
            cameraFragment = null;
        }

        if (cameraFragment != null) {
            cameraFragment.stopStreaming();
        }

        // A Handler on the main looper runs the delayed task on the UI thread, whichever thread
        // invoke was called from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new LiveStreamTask(activity, 22), 3000L);
        return Unit.INSTANCE;
    }

    public LiveStreamingResetTask(LiveStreamingActivity activity) {
        super(0);
        this.activity = activity;
    }
}
