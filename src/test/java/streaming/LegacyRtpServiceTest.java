/*
 * Exercises LegacyRtpService, whose session, flags, listener and video config sit in static
 * companion state that every test shares. setUp clears that state with
 * LiveStreamingTest.resetService, then installs a 1280x720 config and a listener that records each
 * callback as a string in events. Tests start the service through an intent carrying an "endpoint"
 * extra, then move the main looper on and compare the recorded events. The last tests check
 * VideoConfig alone: picking a camera size for HD and SD, and a round trip through a Parcel.
 */
package streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Parcel;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.rtplibrary.base.Camera1Base;
import com.pedro.rtplibrary.rtmp.RtmpCamera1;
import jp.dranevia.android.service.LegacyRtpService;
import jp.dranevia.android.service.LegacyRtpService.VideoConfig;
import rtp.StreamCallback;

/** The streaming service (job 11) with the RTMP stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyRtpServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one string per callback in arrival order, so an assertion checks the order as well as
     * the content.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Clears any session left by an earlier test before the config and listener are installed.
        LiveStreamingTest.resetService();
        LegacyRtpService.Companion.setVideoConfig(new VideoConfig(1280, 720, 30, 3_000_000));
        LegacyRtpService.Companion.setConnectionListener(new StreamCallback() {
            @Override public void onConnectionStartedRtp(String url) { events.add("started " + url); }
            @Override public void onConnectionSuccessRtp() { events.add("success"); }
            @Override public void onConnectionFailedRtp(String reason) { events.add("failed"); }
            @Override public void onNewBitrateRtp(long bitrate) { events.add("bitrate " + bitrate); }
            @Override public void onDisconnectRtp() { events.add("disconnect"); }
            @Override public void onAuthErrorRtp() { events.add("auth error"); }
            @Override public void onAuthSuccessRtp() { events.add("auth"); }
        });
    }

    @After
    public void tearDown() {
        // Clears the statics again so a running session does not reach tests in other classes.
        LiveStreamingTest.resetService();
    }

    private ServiceController<LegacyRtpService> start(String endpoint) {
        Intent intent = new Intent(app, LegacyRtpService.class).putExtra("endpoint", endpoint);
        // create() builds the service and startCommand(0, 1) delivers the intent with its
        // endpoint; without that second call no stream starts.
        return Robolectric.buildService(LegacyRtpService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void startCommandStreamsToTheEndpointInTheForeground() throws Exception {
        // Set before start so the service reads it when it creates the session.
        LegacyRtpService.mirrored = true;
        ServiceController<LegacyRtpService> controller = start("rtmp://127.0.0.1:1935/live/key");
        LegacyRtpService service = controller.get();
        assertSame(service, LegacyRtpService.instance);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("LIVE配信", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("rtmpScreamChannel", notification.getChannelId());
        assertTrue(LegacyRtpService.Companion.getStreamingActive());
        Camera1Base session = LegacyRtpService.rtpClient;
        // One start has to leave the session streaming with audio prepared and the video encoder
        // running, sized from the installed config.
        assertTrue(session.streaming && session.audioPrepared && session.videoEncoder.running);
        assertEquals(1280, session.videoEncoder.width);
        assertTrue(session.microphone.muted);

        // Moves the looper two seconds on; by then two bitrate reports have followed the start and
        // success callbacks.
        LiveStreamingTest.idleFor(2000);
        assertEquals(Arrays.asList("started rtmp://127.0.0.1:1935/live/key", "success",
                "bitrate 3196608", "bitrate 3196608"), events);

        // Landscape while streaming turns the session to 180 degrees.
        LegacyRtpService.Companion.updateRotation(270, false);
        assertEquals(180, session.cameraManager.rotation);

        LegacyRtpService.Companion.stopStreaming();
        // stopStreaming returns before the flag drops, so the test polls for it, then idles so the
        // posted disconnect callback arrives.
        LiveStreamingTest.await(() -> !LegacyRtpService.Companion.getStreamingActive());
        LiveStreamingTest.idleFor(2000);
        assertFalse(session.streaming);
        assertEquals("disconnect", events.get(events.size() - 1));
        controller.destroy();
        assertNull(LegacyRtpService.instance);
    }

    @Test
    public void aNewStartWhileTheOldStreamStopsKeepsStreaming() throws Exception {
        // Holds the old session's stopStream until released, so the new start has to happen while
        // the old stop is still running.
        CountDownLatch stopping = new CountDownLatch(1);
        // A session whose stop blocks on the latch; if the service stopped it on the calling
        // thread, start would never return.
        Camera1Base old = new Camera1Base(app, null, LegacyRtpService.Companion.getConnectionListener(), "rtmp://") {
            @Override public void stopStream() {
                try {
                    stopping.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                super.stopStream();
            }
        };
        // Marked as streaming so the service treats it as a live session and stops it.
        old.streaming = true;
        LegacyRtpService.rtpClient = old;
        start("rtmp://127.0.0.1:1935/live/next");
        // True while the old stop is still blocked, so the new stream starts without waiting for
        // it.
        assertTrue(LegacyRtpService.Companion.getStreamingActive());
        // The old session's stop ends after the new stream started.
        stopping.countDown();
        LiveStreamingTest.await(() -> !old.streaming);
        // Gives anything the old stop does after finishing time to run; the flag set by the new
        // start must still hold afterwards.
        Thread.sleep(200);
        assertTrue(LegacyRtpService.Companion.getStreamingActive());
    }

    @Test
    public void endpointThatIsNotRtmpFailsAndNoEndpointStartsNothing() {
        start("http://127.0.0.1/live");
        LiveStreamingTest.idleFor(1000);
        // A non-RTMP endpoint still reports the start with its URL, then fails.
        assertEquals(Arrays.asList("started http://127.0.0.1/live", "failed"), events);

        LegacyRtpService.release();
        // Without an endpoint extra the command creates no session and leaves the flag false.
        Robolectric.buildService(LegacyRtpService.class, new Intent(app, LegacyRtpService.class)).create().startCommand(0, 1);
        assertNull(LegacyRtpService.rtpClient);
        assertFalse(LegacyRtpService.Companion.getStreamingActive());
    }

    @Test
    public void hdAndSdConfigsTakeTheCameraSizeNearestTheirTarget() {
        RtmpCamera1 session = new RtmpCamera1(app, LegacyRtpService.Companion.getConnectionListener());
        // The back camera offers four sizes and the front camera two; the config takes its size
        // from the camera that is currently facing.
        session.cameraManager.backSizes = Arrays.asList(new Size(1920, 1080), new Size(1280, 960), new Size(1280, 720), new Size(640, 480));
        session.cameraManager.frontSizes = Arrays.asList(new Size(1920, 1080), new Size(960, 720));
        VideoConfig hd = VideoConfig.CREATOR.createHdConfig(session);
        // On the back camera HD takes the exact 1280x720 over 1280x960 and 1920x1080, at 30 fps
        // and 3,000,000 bps.
        assertEquals(Arrays.asList(1280, 720, 30, 3_000_000), Arrays.asList(hd.getWidth(), hd.getHeight(), hd.getFps(), hd.getBitrate()));
        VideoConfig sd = VideoConfig.CREATOR.createSdConfig(session);
        // SD takes 640x480 at 1,500,000 bps.
        assertEquals(Arrays.asList(640, 480, 1_500_000), Arrays.asList(sd.getWidth(), sd.getHeight(), sd.getBitrate()));
        session.cameraManager.facing = CameraHelper.Facing.FRONT;
        // The front camera has only 1920x1080 and 960x720; HD takes 960x720.
        assertEquals(960, VideoConfig.CREATOR.createHdConfig(session).getWidth());
    }

    @Test
    public void videoConfigSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        new VideoConfig(960, 540, 24, 1_500_000).writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is reset to 0 before reading.
        parcel.setDataPosition(0);
        VideoConfig read = VideoConfig.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(960, 540, 24, 1_500_000), Arrays.asList(read.getWidth(), read.getHeight(), read.getFps(), read.getBitrate()));
        parcel.recycle();
    }
}
