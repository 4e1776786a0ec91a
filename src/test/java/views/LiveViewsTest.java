/*
 * Draws the live screen's custom views on bitmap-backed canvases and reads back what Robolectric's
 * legacy canvas recorded. GuideView masks everything outside a 9:16 frame, and the stored bits
 * choose whether the frame is upright or on its side and whether a grid is drawn. RecordButtonView
 * animates between a circle and a rounded square, LiveConnectionStatusView fills its colour under
 * its text, and DebugLogView.updateStats leaves the labels named by its mask unchanged.
 */
package views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import jp.dranevia.android.production.R;
import jp.dranevia.android.util.DebugLogView;
import jp.dranevia.android.util.GuideView;
import jp.dranevia.android.util.LiveConnectionStatusView;
import jp.dranevia.android.util.RecordButtonView;

/** The live screen's own views (job 15). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveViewsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity and its
     * SharedPreferences.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Lays the guide out at width x height with the stored bits and draws it. */
    private ShadowLegacyCanvas drawGuide(int bits, int width, int height) {
        // The bits are committed before the view is built so the view reads them; layout sets the
        // size without a measure pass.
        activity.getSharedPreferences("LiveSettingStore", 0).edit().putInt("LiveSettings", bits).commit();
        GuideView guide = new GuideView(activity, null);
        guide.layout(0, 0, width, height);
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        guide.draw(canvas);
        // The legacy canvas shadow records each drawn rectangle and text with its paint, in
        // drawing order.
        return (ShadowLegacyCanvas) Shadow.extract(canvas);
    }

    private static void assertRect(ShadowCanvas.RectPaintHistoryEvent rect, float left, float top, float right, float bottom) {
        // A 0.01 tolerance allows for float arithmetic such as 656.25.
        assertEquals(left, rect.left, 0.01);
        assertEquals(top, rect.top, 0.01);
        assertEquals(right, rect.right, 0.01);
        assertEquals(bottom, rect.bottom, 0.01);
    }

    @Test
    public void guideMasksOutsideThePortraitFrameAndDrawsTheGrid() {
        ShadowLegacyCanvas plain = drawGuide(0, 1920, 1080);
        assertEquals(2, plain.getRectPaintHistoryCount());
        // With bit 2 clear the frame is upright: its width is 1080*9/16 = 607.5, centred in 1920,
        // so the masks end at (1920-607.5)/2 = 656.25 and start at 656.25+607.5 = 1263.75.
        assertRect(plain.getDrawnRect(0), 0, 0, 656.25f, 1080);
        assertRect(plain.getDrawnRect(1), 1263.75f, 0, 1920, 1080);

        ShadowLegacyCanvas grid = drawGuide(4, 1920, 1080);
        // Bit 4 adds four 1-pixel lines after the two masks: rect 2 lies at a third of the height
        // (360) and rect 4 at a third of the width (640).
        assertEquals(6, grid.getRectPaintHistoryCount());
        assertRect(grid.getDrawnRect(2), 0, 360, 1920, 361);
        assertRect(grid.getDrawnRect(4), 640, 0, 641, 1080);
        assertEquals(Color.WHITE, grid.getDrawnRect(5).paint.getColor());
    }

    @Test
    public void guideMasksAboveAndBelowTheLandscapeFrame() {
        ShadowLegacyCanvas landscape = drawGuide(2, 1080, 1920);
        assertEquals(2, landscape.getRectPaintHistoryCount());
        // Bit 2 lays the frame on its side: its height is 1080*9/16 = 607.5, centred in 1920, so
        // the masks end at 656.25 and start at 1263.75.
        assertRect(landscape.getDrawnRect(0), 0, 0, 1080, 656.25f);
        assertRect(landscape.getDrawnRect(1), 0, 1263.75f, 1080, 1920);
    }

    @Test
    public void recordButtonAnimatesToTheRecordingSquareAndBack() {
        RecordButtonView button = new RecordButtonView(activity, null);
        button.layout(0, 0, 200, 200);
        button.toggleAnimation();
        // 500 ms lets the animation finish before its end values are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(button.recording);
        // Recording shrinks the shape to 0.6 scale with 12-pixel corners.
        assertEquals(0.6f, button.scale, 0.001);
        assertEquals(12f, button.radius, 0.001);
        button.toggleAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1f, button.scale, 0.001);
        // Back at scale 1 the radius is 100, half the 200-pixel side, which gives a full circle.
        assertEquals(100f, button.radius, 0.001);
    }

    @Test
    public void connectionStatusDrawsItsTextOnItsColour() {
        LiveConnectionStatusView view = new LiveConnectionStatusView(activity, null);
        view.layout(0, 0, 600, 48);
        view.updateStatus(LiveConnectionStatusView.ConnectionStatus.NOINTERNET);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 48, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
        assertEquals("インターネット接続がありません", drawn.getDrawnTextEvent(0).text);
        // The background rectangle is NOINTERNET's #EA3131 and the text on it comes from the
        // status.
        assertEquals(Color.parseColor("#EA3131"), drawn.getDrawnRect(0).paint.getColor());
    }

    @Test
    public void updateStatsSetsOnlyTheUnmaskedLabels() {
        DebugLogView log = new DebugLogView(activity, null);
        // Mask 0 sets every label.
        DebugLogView.updateStats(log, 30, 2_345_678.0, 1.234, "onConnectionSuccessRtp", "POOR", 0);
        // Mask 2|4|8 keeps bitrate, average and RTMP status from the first call; only fps and
        // connection status take the new values.
        DebugLogView.updateStats(log, 60, 1_000_000.0, 9.0, "onDisconnectRtp", "LOST", 2 | 4 | 8);
        assertEquals("fps: 60", text(log, R.id.log_fps));
        // The bitrate arrives in bps and shows in Mbps to two places: 2,345,678 becomes 2.35. The
        // average arrives in Mbps: 1.234 shows as 1.23.
        assertEquals("bitrate: 2.35 Mbps", text(log, R.id.log_bitrate));
        assertEquals("bitrate(10 sec ave): 1.23 Mbps", text(log, R.id.log_bitrate_ave));
        assertEquals("rtmpStatus: onConnectionSuccessRtp", text(log, R.id.log_rtmp_status));
        assertEquals("connectionStatus: LOST", text(log, R.id.log_connection_status));
    }

    private static String text(DebugLogView log, int id) {
        return ((TextView) log.findViewById(id)).getText().toString();
    }
}
