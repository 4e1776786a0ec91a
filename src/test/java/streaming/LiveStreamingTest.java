package streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import app.notice.ErrorMessageTask;
import app.ui.LiveStreamTask;
import com.pedro.encoder.input.video.CameraHelper;
import jp.dranevia.android.LiveStreamingActivity;
import jp.dranevia.android.production.R;
import jp.dranevia.android.service.LegacyRtpService;
import jp.dranevia.android.util.LiveConnectionStatusView.ConnectionStatus;
import live.video.StreamState;
import live.video.VideoInfo;
import live.video.VideoResponse;
import server.StubServer;

/** The live screen (job 10) with its camera fragment, the streaming service and the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveStreamingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can end the screen; a test that destroys it itself sets this to null.
     */
    private ActivityController<LiveStreamingActivity> controller;

    static JSONObject fetch(String path) throws Exception {
        // try-with-resources closes the stream. The body is read whole as UTF-8 and must be a JSON
        // object, or the constructor throws.
        try (InputStream in = new URL("http://127.0.0.1:" + StubServer.PORT + "/" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 500 times with 20 ms sleeps, about 10 s in all. Each round idles the main
        // looper so callbacks posted from other threads can change the condition.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold when the tries run out.
        assertTrue(condition.getAsBoolean());
    }

    static void idleFor(long millis) {
        // Advances the looper clock, running the delayed tasks that fall due inside the given
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void resetService() {
        // Releases the static session and resets the flag, rotation and mirroring; both streaming
        // test classes call this before and after each test.
        LegacyRtpService.release();
        LegacyRtpService.Companion.setStreamingActive(false);
        LegacyRtpService.Companion.setRotation(0);
        LegacyRtpService.mirrored = false;
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.reset();
        resetService();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Adds camera "0" with default characteristics to the shadow CameraManager, so the screen
        // finds a camera.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    @After
    public void tearDown() {
        // Null when the test already destroyed the screen, so it is not destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        resetService();
    }

    private void settings(int bits) {
        app.getSharedPreferences("LiveSettingStore", Context.MODE_PRIVATE).edit().putInt("LiveSettings", bits).commit();
    }

    private LiveStreamingActivity start(String videoId) throws Exception {
        // Both extras come from the live stub, so changes made to its data before this call reach
        // the screen.
        Intent intent = new Intent(app, LiveStreamingActivity.class)
                .putExtra("info", new VideoInfo(fetch("video_info/" + videoId)))
                .putExtra("status", new VideoResponse(fetch("videos/" + videoId)));
        controller = Robolectric.buildActivity(LiveStreamingActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void recordStreamsToIngestUntilEnded() throws Exception {
        // Set before start, so the "status" extra fetched at start already carries LIVE.
        StubServer.data().getJSONObject("videos").getJSONObject("v1001").put("streamState", "LIVE");
        LiveStreamingActivity activity = start("v1001");
        assertEquals("テスト配信", activity.getLiveTitle().getText().toString());
        assertTrue(LegacyRtpService.rtpClient.onPreview);
        // The status polls answer: the stream state from the server.
        await(() -> activity.getSessionInfo() != null);
        assertEquals(StreamState.State.LIVE, activity.getSessionInfo().state);

        idleFor(1000);
        activity.getRecordButton().performClick();
        assertTrue(activity.isRecordingActive());
        assertFalse(activity.getRecordButton().isEnabled());
        idleFor(1000);
        // The screen only asks for the service to start; Robolectric records that request without
        // running it, so the test starts the service from the same intent.
        Intent command = shadowOf(app).getNextStartedService();
        // The endpoint includes the video id.
        assertEquals("rtmp://127.0.0.1:1935/live/key-v1001", command.getStringExtra("endpoint"));
        Robolectric.buildService(LegacyRtpService.class, command).create().startCommand(0, 1);
        idleFor(10_000);
        assertEquals("onConnectionSuccessRtp", activity.getRtmpStatusCode());
        assertNotNull(activity.getStreamingTimer());
        assertEquals(30, activity.frameRate);
        assertTrue(activity.getRecordButton().isEnabled());
        assertEquals(ConnectionStatus.CONNECTED, activity.getConnectionStatus());

        // Mic mute and camera flip reach the streaming session; the facing is stored.
        activity.getMicButton().performClick();
        assertTrue(LegacyRtpService.rtpClient.microphone.muted);
        activity.getCameraButton().performClick();
        assertEquals(CameraHelper.Facing.FRONT, LegacyRtpService.rtpClient.cameraManager.facing);
        // Nothing was stored before, so after the flip the bits hold only bit 1, the same bit that
        // "内カメラ" sets on the settings page.
        assertEquals(1, app.getSharedPreferences("LiveSettingStore", 0).getInt("LiveSettings", 0));

        // The recreated screen keeps streaming, its seconds and its record state.
        activity.setStreamingSeconds(42);
        controller.recreate();
        LiveStreamingActivity recreated = controller.get();
        assertTrue(recreated.isRecordingActive());
        assertNotNull(recreated.getStreamingTimer());
        // The timer may tick between the set and the check, hence at least 42 rather than exactly
        // 42.
        assertTrue(recreated.getStreamingSeconds() >= 42);
        // The running session reports to the recreated screen: a low bitrate shows POOR there.
        LegacyRtpService.rtpClient.videoEncoder.bitrate = 100_000;
        LegacyRtpService.rtpClient.audioEncoder.bitrate = 0;
        idleFor(10_000);
        assertEquals(ConnectionStatus.POOR, recreated.getConnectionStatus());

        // The video is not on air: the record button ends the stream.
        idleFor(1000);
        recreated.getRecordButton().performClick();
        // Ending the stream finishes off the main thread, so the test polls for the flag, then
        // idles so the screen updates.
        await(() -> !LegacyRtpService.Companion.getStreamingActive());
        idleFor(100);
        assertFalse(recreated.isRecordingActive());
        assertEquals(ConnectionStatus.ENDED, recreated.getConnectionStatus());
        assertEquals("00:00:00", recreated.getStreamingTime().getText().toString());
    }

    @Test
    public void bitrateAverageOfTenSwitchesPoorAndConnected() throws Exception {
        LiveStreamingActivity activity = start("v1001");
        // A LIVE state is needed before bitrate samples are judged at all.
        activity.setSessionInfo(new StreamState(new JSONObject().put("state", "LIVE")));
        for (int i = 0; i < 9; i++) {
            // Nine samples are not enough for a judgement, so the status stays CONNECTED.
            activity.getStreamCallback().onNewBitrateRtp(500_000);
        }
        assertEquals(ConnectionStatus.CONNECTED, activity.getConnectionStatus());
        // The tenth sample triggers the judgement: an average of 500,000 is POOR, and the shown
        // view takes the same status.
        activity.getStreamCallback().onNewBitrateRtp(500_000);
        assertEquals(ConnectionStatus.POOR, activity.getConnectionStatus());
        assertEquals(ConnectionStatus.POOR, activity.getConnectionStatusView().status);
        // The samples are cleared after each judgement, so the next ten form a fresh window.
        assertTrue(activity.getBitrateSamples().isEmpty());
        for (int i = 0; i < 10; i++) {
            // Ten samples of 2,000,000 average high enough to return to CONNECTED.
            activity.getStreamCallback().onNewBitrateRtp(2_000_000);
        }
        assertEquals(ConnectionStatus.CONNECTED, activity.getConnectionStatus());
        // The window keeps the last ten; an offline stream is not judged.
        activity.setSessionInfo(new StreamState(new JSONObject().put("state", "OFFLINE")));
        // With no judgement nothing is cleared: after 12 samples only the newest 10 remain, and
        // the status keeps its last value.
        for (int i = 0; i < 12; i++) {
            activity.getStreamCallback().onNewBitrateRtp(100_000);
        }
        assertEquals(10, activity.getBitrateSamples().size());
        assertEquals(ConnectionStatus.CONNECTED, activity.getConnectionStatus());
    }

    @Test
    public void reconnectIsTriedFiveTimesThenTheConnectionErrorShows() throws Exception {
        LiveStreamingActivity activity = start("v1001");
        activity.getRecordButtonView().setRecording(true);
        activity.setStreamingSeconds(10);
        // Starting from 4 attempts, the next try uses the fifth and last.
        activity.setReconnectAttempts(4);
        activity.tryReconnect();
        assertTrue(activity.isReconnecting());
        assertEquals(5, activity.getReconnectAttempts());
        assertEquals(ConnectionStatus.RETRY, activity.getConnectionStatus());

        // The flag is cleared so the next call counts as a new try.
        activity.setReconnecting(false);
        // With 5 attempts already used, the next call gives up: NOINTERNET, an error dialog and
        // recording stopped.
        activity.tryReconnect();
        idleFor(100);
        assertEquals(ConnectionStatus.NOINTERNET, activity.getConnectionStatus());
        assertTrue(activity.isConnectionErrorShown());
        assertEquals(app.getString(R.string.connect_error_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(activity.isRecordingActive());
    }

    @Test
    public void liveStatusSetsLabelColourAndBanner() throws Exception {
        LiveStreamingActivity activity = start("v1001");
        JSONObject answer = fetch("next_live/v1001/status");
        answer.getJSONObject("video").put("state", "onair");
        // run() is called directly, so the answer is applied synchronously without a timer.
        new ErrorMessageTask(activity, answer).run();
        assertEquals("配信中", activity.getLiveStatus().getText().toString());
        // The "onair" state shows "配信中" on a background tinted with live_status_red.
        assertEquals(app.getColor(R.color.live_status_red), activity.getLiveStatusBG().getBackgroundTintList().getDefaultColor());

        // While recording, a video not on air shows the banner; on air takes it down again.
        activity.getRecordButtonView().setRecording(true);
        // Any state other than "onair" while recording shows the top banner after the 500 ms idle.
        answer.getJSONObject("video").put("state", "pre");
        new ErrorMessageTask(activity, answer).run();
        idleFor(500);
        assertTrue(activity.isStatusShown);
        assertEquals(View.VISIBLE, activity.getTopMessage().getVisibility());
        answer.getJSONObject("video").put("state", "onair");
        new ErrorMessageTask(activity, answer).run();
        idleFor(500);
        assertFalse(activity.isStatusShown);

        // A shown connection status hides itself after 3 s.
        activity.updateConnectionStatus(ConnectionStatus.POOR, true, true);
        assertEquals(View.VISIBLE, activity.getConnectionStatusView().getVisibility());
        assertEquals(Color.parseColor("#EA9C31"), activity.getConnectionStatusView().status.getColor());
        idleFor(3500);
        assertFalse(activity.getConnectionStatusView().shownStatus);
        assertEquals(View.GONE, activity.getConnectionStatusView().getVisibility());
    }

    @Test
    public void orientationFollowsOnlyTheBandsOfTheStoredSetting() throws Exception {
        // Bit 2 is the landscape setting, so only the two landscape bands are followed.
        settings(2);
        LiveStreamingActivity activity = start("v1001");
        // 100 lies in the band turned into reverse landscape; 200 ms later the service rotation is
        // 90.
        activity.handleOrientationChange(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        idleFor(200);
        assertEquals(90, LegacyRtpService.Companion.getRotation());
        // 225 belongs to the portrait band before it; both are refused by a landscape setting.
        activity.handleOrientationChange(180);
        // 180 and 225 fall in the portrait band, and an unknown angle is ignored, so the rotation
        // stays 90.
        activity.handleOrientationChange(225);
        activity.handleOrientationChange(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(Integer.valueOf(90), activity.getRotationDegrees());
        // 226 is the first angle of the next band: landscape, rotation 270.
        activity.handleOrientationChange(226);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(Integer.valueOf(270), activity.getRotationDegrees());

        // With bit 2 clear only the portrait bands are followed: 300 and 135 are refused, 136
        // turns to reverse portrait and 10 to rotation 0.
        settings(0);
        activity.handleOrientationChange(300);
        assertEquals(Integer.valueOf(270), activity.getRotationDegrees());
        activity.handleOrientationChange(135);
        assertEquals(Integer.valueOf(270), activity.getRotationDegrees());
        activity.handleOrientationChange(136);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        activity.handleOrientationChange(10);
        assertEquals(Integer.valueOf(0), activity.getRotationDegrees());
    }

    @Test
    public void timerShowsHoursMinutesSecondsWhileRecording() throws Exception {
        LiveStreamingActivity activity = start("v1001");
        activity.getRecordButtonView().setRecording(true);
        activity.setStreamingSeconds(3724);
        // 3724 s is 1 h 2 min 4 s; a run while recording adds one second, so 3725 shows as
        // "01:02:05".
        new LiveStreamTask(activity, 24).run();
        assertEquals("01:02:05", activity.getStreamingTime().getText().toString());
        activity.getRecordButtonView().setRecording(false);
        // A run while not recording zeroes the seconds and the text.
        new LiveStreamTask(activity, 24).run();
        assertEquals(0, activity.getStreamingSeconds());
        assertEquals("00:00:00", activity.getStreamingTime().getText().toString());
    }

    @Test
    public void aRestartedTimerTicksAloneAndTheTimersEndWithTheScreen() throws Exception {
        LiveStreamingActivity activity = start("v1001");
        activity.getRecordButtonView().setRecording(true);
        activity.updateStreamingTimer(true);
        // The timer is started twice in a row, then stopped once.
        activity.updateStreamingTimer(true);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        activity.updateStreamingTimer(false);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // After 1.5 s no tick has come in, so the restart left no second timer running.
        assertEquals(0, activity.getStreamingSeconds());

        controller.pause().stop().destroy();
        controller = null;
        // Destroying the screen cancels the status timer, and java.util.Timer throws
        // IllegalStateException on schedule after cancel.
        assertThrows(IllegalStateException.class, () -> activity.getStatusTimer().schedule(new TimerTask() {
            @Override public void run() { }
        }, 0L));
    }

    @Test
    public void logEntryCarriesSettingsVideoAndStatus() throws Exception {
        // Bits 2 and 4 with bit 1 clear give ".landscape", grid "on" and ".back"; nothing is in
        // the quality store and the entry says "high".
        settings(2 | 4);
        LiveStreamingActivity activity = start("v1001");
        activity.setRtmpStatusCode("onConnectionSuccessRtp");
        // Cleared so the two calls below make entries 0 and 1.
        activity.getLogEntries().clear();
        // With POOR in both calls, the first argument decides the type: 5 makes an "RTMP" entry
        // carrying the stored status code, 3 an "INTERVAL" entry with "unknown".
        activity.recordStatusEntry(5, ConnectionStatus.POOR);
        activity.recordStatusEntry(3, ConnectionStatus.POOR);
        HashMap<String, Object> entry = activity.getLogEntries().get(0);
        assertEquals("RTMP", entry.get("logType"));
        assertEquals("v1001", entry.get("videoId"));
        assertEquals("c01", entry.get("channelId"));
        assertEquals("テストチャンネル", entry.get("channelName"));
        assertEquals(".back", entry.get("cameraType"));
        assertEquals(".landscape", entry.get("orientationType"));
        assertEquals("on", entry.get("grid"));
        assertEquals("high", entry.get("qualityType"));
        assertEquals("POOR", entry.get("connectionStatus"));
        assertEquals("onConnectionSuccessRtp", entry.get("rtmpStatusCode"));
        // Taken from the stub's video data.
        assertEquals(1767258000000L, entry.get("onairEndTime"));
        assertEquals("INTERVAL", activity.getLogEntries().get(1).get("logType"));
        assertEquals("unknown", activity.getLogEntries().get(1).get("rtmpStatusCode"));
        // Keys the entry never holds read back as null.
        assertNull(activity.getLogEntries().get(1).get("missing"));
    }
}
