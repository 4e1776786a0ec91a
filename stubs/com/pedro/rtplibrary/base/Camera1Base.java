// Stand-in for the RTMP camera library's camera-and-stream session (base of RtmpCamera1): camera,
// video and audio encoders, microphone, preview view and the client that streams to the server.
// Nothing here touches a device or the network: each part keeps the state the callers read and
// write, and the client tells the connection listener what happens, on the main looper.
package com.pedro.rtplibrary.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.rtplibrary.view.OpenGlView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rtp.StreamCallback;

public abstract class Camera1Base {
    /** The sizes the stand-in camera offers, largest first. */
    private static final List<Size> CAMERA_SIZES = Arrays.asList(new Size(1920, 1080),
            new Size(1280, 960), new Size(1280, 720), new Size(960, 540), new Size(640, 480));

    public final Context context;
    public final Camera cameraManager = new Camera();
    public final VideoEncoder videoEncoder = new VideoEncoder();
    public final Microphone microphone = new Microphone();
    public final AudioEncoder audioEncoder = new AudioEncoder();
    /** The preview view, null for a session without preview. */
    public final OpenGlView glView;
    public volatile boolean streaming;
    public boolean audioPrepared;
    public boolean onPreview;
    public final Recorder recorder = new Recorder();
    public int previewWidth;
    public int previewHeight;
    public final Filters filters = new Filters();
    private final Client client;

    protected Camera1Base(Context context, OpenGlView view, StreamCallback callback, String scheme) {
        this.context = context;
        this.glView = view;
        this.client = new Client(callback, scheme);
    }

    /** Starts the preview with the camera facing this way (null keeps the current one). */
    public void startPreview(CameraHelper.Facing facing, int width, int height, int rotation) {
        if (facing != null) {
            cameraManager.facing = facing;
        }
        cameraManager.rotation = rotation;
        if (glView != null) {
            glView.start();
            cameraManager.surfaceTexture = glView.getSurfaceTexture();
        }
        cameraManager.start(cameraManager.facing, width, height, 30);
        previewWidth = width;
        previewHeight = height;
        onPreview = true;
    }

    /** Stops the preview. */
    public void stopPreview() {
        cameraManager.running = false;
        onPreview = false;
    }

    /** Drops what an earlier prepare left, before preparing again. */
    public void resetPrepared() {
        videoEncoder.running = false;
        audioEncoder.running = false;
        audioPrepared = false;
    }

    /** Prepares the video encoder; false for a size or rate it cannot encode. */
    public boolean prepareVideo(int width, int height, int fps, int bitrate, int iFrameInterval, int rotation) {
        // This stub only rejects non-positive values; the library configures a MediaCodec video
        // encoder and returns false when the device cannot take those settings.
        if (width <= 0 || height <= 0 || fps <= 0 || bitrate <= 0) {
            return false;
        }
        videoEncoder.width = width;
        videoEncoder.height = height;
        videoEncoder.fps = fps;
        videoEncoder.bitrate = bitrate;
        videoEncoder.iFrameInterval = iFrameInterval;
        videoEncoder.rotation = rotation;
        return true;
    }

    /** Tells the client the audio format it sends. */
    public void prepareAudioRtp(boolean stereo, int sampleRate) {
        client.stereo = stereo;
        client.sampleRate = sampleRate;
    }

    /** Connects to the server at url and streams while connected. */
    public void startStreamRtp(String url) {
        client.connect(url);
    }

    /** Stops streaming: encoders and microphone stop and the client disconnects. */
    public void stopStream() {
        streaming = false;
        videoEncoder.running = false;
        audioEncoder.running = false;
        microphone.running = false;
        client.disconnect();
    }

    public Client getStreamClient() {
        return client;
    }

    public static final class Camera {
        public CameraHelper.Facing facing = CameraHelper.Facing.BACK;
        public List<Size> backSizes = new ArrayList<>(CAMERA_SIZES);
        public List<Size> frontSizes = new ArrayList<>(CAMERA_SIZES);
        /** Rotation of the image in degrees. */
        public int rotation;
        /** The device camera; none in the stand-in. */
        public android.hardware.Camera camera;
        /** Capturing. */
        public boolean running;
        /** The texture the camera image goes to. */
        public SurfaceTexture surfaceTexture;
        public int width;
        public int height;
        public int fps;

        /** Opens the camera facing this way and starts capturing at this size and rate. */
        public void start(CameraHelper.Facing facing, int width, int height, int fps) {
            this.facing = facing;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.running = true;
        }
    }

    public static final class VideoEncoder {
        public boolean running;
        public int width;
        public int height;
        public int fps;
        public int rotation;
        public int bitrate;
        public int iFrameInterval;
        /** The input surface the preview draws to, made on start. */
        public Surface inputSurface;
        public int keyFrameRequests;

        /** Starts encoding. */
        public void start() {
            if (inputSurface == null) {
                // A surface on a fresh texture that nothing reads; the library takes the input
                // surface from its MediaCodec encoder.
                inputSurface = new Surface(new SurfaceTexture(false));
            }
            running = true;
        }

        /** Asks for a key frame next. */
        public void requestKeyframe() {
            // Only counted here; the library asks the running MediaCodec encoder for a sync frame.
            keyFrameRequests++;
        }
    }

    public static final class Microphone {
        /** Bytes read at a time. */
        public int bufferSize;
        /** Muted: silence is sent instead of the sound. */
        public volatile boolean muted;
        public boolean running;
        public int sampleRate;
        public boolean stereo;

        /** Prepares recording from this source. */
        public boolean createMicrophone(int source, int sampleRate, boolean stereo, boolean echoCanceler, boolean noiseSuppressor) {
            // Source, echo canceler and noise suppressor are ignored and no AudioRecord is opened;
            // the library records from that source and adds those effects when asked.
            this.sampleRate = sampleRate;
            this.stereo = stereo;
            this.bufferSize = 2048 * (stereo ? 2 : 1);
            return sampleRate > 0;
        }

        /** Starts recording. */
        public void start() {
            running = true;
        }
    }

    public static final class AudioEncoder {
        public int bitrate;
        public boolean running;

        /** Prepares encoding; false for a rate or buffer it cannot take. */
        public boolean prepare(int bitrate, int sampleRate, boolean stereo, int maxInputSize) {
            if (bitrate <= 0 || sampleRate <= 0 || maxInputSize <= 0) {
                return false;
            }
            this.bitrate = bitrate;
            return true;
        }

        /** Starts encoding. */
        public void start() {
            running = true;
        }
    }

    public static final class Recorder {
        public boolean recording;

        /** Recording to a file (the encoders then run already). */
        public boolean isRecording() {
            return recording;
        }
    }

    public static final class Filters {
        public w7.b_2.a_2 filter;
    }

    /**
     * The connection to the server. Reports go to the listener on the main looper: started, then
     * success for a url with the session's scheme (failure otherwise), then the sent bitrate
     * once a second while connected; a disconnect on stop.
     */
    public final class Client implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final StreamCallback callback;
        private final String scheme;
        public volatile boolean connected;
        public boolean horizontalFlip;
        public boolean stereo;
        public int sampleRate;
        public String url;

        Client(StreamCallback callback, String scheme) {
            this.callback = callback;
            this.scheme = scheme;
        }

        public void setIsStreamHorizontalFlip(boolean flip) {
            horizontalFlip = flip;
        }

        void connect(String url) {
            this.url = url;
            // The library reports from its own connection thread, not the main looper, and
            // connects over the network after checking the whole url, not just the scheme.
            handler.post(() -> {
                callback.onConnectionStartedRtp(url);
                if (url == null || !url.startsWith(scheme) || url.length() == scheme.length()) {
                    callback.onConnectionFailedRtp("unsupported url: " + url);
                    return;
                }
                connected = true;
                callback.onConnectionSuccessRtp();
                handler.postDelayed(this, 1000L);
            });
        }

        void disconnect() {
            // Drops a connect not yet run and the next bitrate report.
            handler.removeCallbacksAndMessages(null);
            connected = false;
            handler.post(callback::onDisconnectRtp);
        }

        /** One second of streaming: reports the bits sent. */
        @Override
        public void run() {
            if (!connected) {
                return;
            }
            // Reports the configured encoder bitrates, not measured traffic; the library counts
            // the bytes actually sent each second.
            callback.onNewBitrateRtp((long) videoEncoder.bitrate + (audioPrepared ? audioEncoder.bitrate : 0));
            handler.postDelayed(this, 1000L);
        }
    }
}
