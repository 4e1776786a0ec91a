// Stand-in for the RTMP camera library's camera helper (also called c7.d_2 in the first commit):
// which camera faces where, and the camera orientation that matches the display rotation.
package com.pedro.encoder.input.video;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

public final class CameraHelper {

    public enum Facing {
        BACK,
        FRONT
    }

    private CameraHelper() {
    }

    /**
     * Degrees to turn the camera image so that it stands upright on the display: 90 for a display
     * at its natural rotation, 0, 270 and 180 for the display turned by 90, 180 and 270.
     */
    public static int getCameraOrientation(Context context) {
        int rotation = Surface.ROTATION_0;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            rotation = windowManager.getDefaultDisplay().getRotation();
        }
        switch (rotation) {
            case Surface.ROTATION_90:
                return 0;
            case Surface.ROTATION_180:
                return 270;
            case Surface.ROTATION_270:
                return 180;
            default:
                return 90;
        }
    }
}
