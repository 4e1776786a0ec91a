/*
 * Acts as a no-argument Kotlin function. When invoked, it stops streaming on the activity's live
 * fragment if that fragment is a CameraFragment. It does nothing for any other fragment or a null
 * one, and it always returns Unit so it fits a Function0 callback.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import app.purchase.CameraFragment;
import jp.dranevia.android.LiveStreamingActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FragmentRefreshTask extends Lambda<Unit> implements Function0<Unit> {
    public final LiveStreamingActivity activity;

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        Fragment fragment = this.activity.liveFragment;
        CameraFragment cameraFragment = null;
        if (fragment instanceof CameraFragment) {
            cameraFragment = (CameraFragment) fragment;
        }
        if (cameraFragment != null) {
            cameraFragment.stopStreaming();
        }
        return Unit.INSTANCE;
    }

    public FragmentRefreshTask(LiveStreamingActivity liveStreamingActivity) {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
        this.activity = liveStreamingActivity;
    }
}
