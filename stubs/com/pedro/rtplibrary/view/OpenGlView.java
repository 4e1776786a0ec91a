// Stand-in for the RTMP camera library's preview view: the surface the camera image is drawn on
// and handed from to the video encoder. It keeps what the session sets on it.
package com.pedro.rtplibrary.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceView;

public class OpenGlView extends SurfaceView {
    public int fps;
    public int encoderWidth;
    public int encoderHeight;
    public int streamRotation;
    public boolean running;
    /** The video encoder's input surface the frames are also drawn to, null until set. */
    public Surface encoderSurface;
    private SurfaceTexture surfaceTexture;

    public OpenGlView(Context context) {
        super(context);
    }

    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /** Sets the size of the frames handed to the encoder. */
    public void setEncoderSize(int width, int height) {
        encoderWidth = width;
        encoderHeight = height;
    }

    /** Sets the rotation of the frames handed to the encoder, in degrees. */
    public void setRotation(int rotation) {
        streamRotation = rotation;
    }

    /** Starts drawing: the camera texture is made here. */
    public void start() {
        if (surfaceTexture == null) {
            // No frames reach this texture and nothing is drawn; the library's start runs a render
            // thread drawing to the view and encoder.
            surfaceTexture = new SurfaceTexture(false);
        }
        running = true;
    }

    /** Adds the encoder's input surface. */
    public void addMediaCodecSurface(Surface surface) {
        encoderSurface = surface;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }
}
