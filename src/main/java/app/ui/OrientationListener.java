package app.ui;

import android.provider.Settings;
import android.view.OrientationEventListener;

import jp.dranevia.android.LiveStreamingActivity;

public final class OrientationListener extends OrientationEventListener {
    public final LiveStreamingActivity activity;

    public OrientationListener(LiveStreamingActivity liveStreamingActivity) {
        super(liveStreamingActivity);
        this.activity = liveStreamingActivity;
    }

    @Override // android.view.OrientationEventListener
    public final void onOrientationChanged(int orientation) {
        try {
            // Rotation follows the sensor only while system auto-rotate is on. getInt throws
            // SettingNotFoundException when the setting is absent.
            if (Settings.System.getInt(this.activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 0) {
                this.activity.handleOrientationChange(orientation);
            }
        } catch (Throwable thrown) {
            // The caught exception type, such as the checked SettingNotFoundException, escapes
            // unchanged even though this override declares none.
            throw rethrow(thrown);
        }
    }

    // Rethrows any exception, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
