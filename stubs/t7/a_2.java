// Stand-in for the RTMP camera library's camera-and-stream session (base of u7.a_2): camera,
// video and audio encoders, microphone, preview view and the client that streams to the server.
// Nothing here touches a device or the network: each part keeps the state the callers read and
// write, and the client tells the connection listener what happens, on the main looper.
package t7;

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

public abstract class a_2 {
    /** The sizes the stand-in camera offers, largest first. */
    private static final List<Size> CAMERA_SIZES = Arrays.asList(new Size(1920, 1080),
            new Size(1280, 960), new Size(1280, 720), new Size(960, 540), new Size(640, 480));

    public final Context a;
    public final Camera b = new Camera();
    public final VideoEncoder c = new VideoEncoder();
    public final Microphone d = new Microphone();
    public final AudioEncoder e = new AudioEncoder();
    /** The preview view, null for a session without preview. */
    public final OpenGlView f;
    /** Streaming. */
    public volatile boolean g;
    /** Audio prepared. */
    public boolean h;
    /** Preview running. */
    public boolean i;
    public final Recorder j = new Recorder();
    /** Preview width and height. */
    public int k;
    public int l;
    public final Filters m = new Filters();
    private final Client client;

    protected a_2(Context context, OpenGlView view, StreamCallback callback, String scheme) {
        this.a = context;
        this.f = view;
        this.client = new Client(callback, scheme);
    }

    /** Starts the preview with the camera facing this way (null keeps the current one). */
    public void q(CameraHelper.Facing facing, int width, int height, int rotation) {
        if (facing != null) {
            b.q = facing;
        }
        b.w = rotation;
        if (f != null) {
            f.start();
            b.n = f.getSurfaceTexture();
        }
        b.h(b.q, width, height, 30);
        k = width;
        l = height;
        i = true;
    }

    /** Stops the preview. */
    public void s() {
        b.o = false;
        i = false;
    }

    /** Drops what an earlier prepare left, before preparing again. */
    public void p() {
        c.f = false;
        e.running = false;
        h = false;
    }

    /** Prepares the video encoder; false for a size or rate it cannot encode. */
    public boolean n(int width, int height, int fps, int bitrate, int iFrameInterval, int rotation) {
        if (width <= 0 || height <= 0 || fps <= 0 || bitrate <= 0) {
            return false;
        }
        c.s = width;
        c.t = height;
        c.u = fps;
        c.bitrate = bitrate;
        c.iFrameInterval = iFrameInterval;
        c.w = rotation;
        return true;
    }

    /** Tells the client the audio format it sends. */
    public void m(boolean stereo, int sampleRate) {
        client.stereo = stereo;
        client.sampleRate = sampleRate;
    }

    /** Connects to the server at url and streams while connected. */
    public void r(String url) {
        client.connect(url);
    }

    /** Stops streaming: encoders and microphone stop and the client disconnects. */
    public void t() {
        g = false;
        c.f = false;
        e.running = false;
        d.running = false;
        client.disconnect();
    }

    public Client h() {
        return client;
    }

    public static final class Camera {
        public CameraHelper.Facing q = CameraHelper.Facing.BACK;
        /** Sizes of the back and the front camera. */
        public List<Size> x = new ArrayList<>(CAMERA_SIZES);
        public List<Size> y = new ArrayList<>(CAMERA_SIZES);
        /** Rotation of the image in degrees. */
        public int w;
        /** The device camera; none in the stand-in. */
        public android.hardware.Camera m;
        /** Capturing. */
        public boolean o;
        /** The texture the camera image goes to. */
        public SurfaceTexture n;
        public int width;
        public int height;
        public int fps;

        /** Opens the camera facing this way and starts capturing at this size and rate. */
        public void h(CameraHelper.Facing facing, int width, int height, int fps) {
            this.q = facing;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.o = true;
        }
    }

    public static final class VideoEncoder {
        /** Running. */
        public boolean f;
        /** Width, height, frame rate and rotation. */
        public int s;
        public int t;
        public int u;
        public int w;
        public int bitrate;
        public int iFrameInterval;
        /** The input surface the preview draws to, made on start. */
        public Surface r;
        public int keyFrameRequests;

        /** Starts encoding. */
        public void j() {
            if (r == null) {
                r = new Surface(new SurfaceTexture(false));
            }
            f = true;
        }

        /** Asks for a key frame next. */
        public void p() {
            keyFrameRequests++;
        }
    }

    public static final class Microphone {
        /** Bytes read at a time. */
        public int a;
        /** Muted: silence is sent instead of the sound. */
        public volatile boolean j;
        public boolean running;
        public int sampleRate;
        public boolean stereo;

        /** Prepares recording from this source. */
        public boolean a(int source, int sampleRate, boolean stereo, boolean echoCanceler, boolean noiseSuppressor) {
            this.sampleRate = sampleRate;
            this.stereo = stereo;
            this.a = 2048 * (stereo ? 2 : 1);
            return sampleRate > 0;
        }

        /** Starts recording. */
        public void c() {
            running = true;
        }
    }

    public static final class AudioEncoder {
        public int bitrate;
        public boolean running;

        /** Prepares encoding; false for a rate or buffer it cannot take. */
        public boolean o(int bitrate, int sampleRate, boolean stereo, int maxInputSize) {
            if (bitrate <= 0 || sampleRate <= 0 || maxInputSize <= 0) {
                return false;
            }
            this.bitrate = bitrate;
            return true;
        }

        /** Starts encoding. */
        public void j() {
            running = true;
        }
    }

    public static final class Recorder {
        public boolean recording;

        /** Recording to a file (the encoders then run already). */
        public boolean b() {
            return recording;
        }
    }

    public static final class Filters {
        public w7.b_2.a_2 c;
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
            callback.onNewBitrateRtp((long) c.bitrate + (h ? e.bitrate : 0));
            handler.postDelayed(this, 1000L);
        }
    }
}
