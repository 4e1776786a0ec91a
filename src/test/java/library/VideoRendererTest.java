/*
 * Tests that VideoRendererImpl relays each of its renderer callbacks to the StreamCallback it was
 * given, in the order they happen. The recorder turns every callback into a short string in calls.
 * Buffers of capacity 1, 2 and 3 make each buffer recognisable in that output. renderer() sets the
 * format's width, height and rotation directly, because onRenderError reports that size through
 * onStart and swaps it for quarter-turn rotations.
 */
package library;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import app.ui2.VideoRendererImpl;
import callback.StreamCallback;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Job 21: the renderer forwards every callback to its StreamClient. */
public class VideoRendererTest {

    private final List<String> calls = new ArrayList<>();
    private final ByteBuffer a = ByteBuffer.allocate(1);
    private final ByteBuffer b = ByteBuffer.allocate(2);
    private final ByteBuffer c = ByteBuffer.allocate(3);

    private final StreamCallback recorder = new StreamCallback() {
        public void onStart(String message, int width, int height) {
            calls.add("start " + message + " " + width + "x" + height);
        }

        public void onDecodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            calls.add("decoded " + buffer.capacity());
        }

        public void onEncodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            calls.add("encoded " + buffer.capacity());
        }

        public void onInputBuffers(ByteBuffer buffers, ByteBuffer onCule, ByteBuffer rendered) {
            // Concatenating the three capacities gives "123" only when a, b and c arrive in that
            // order, so swapped arguments would show.
            calls.add("input " + buffers.capacity() + onCule.capacity() + rendered.capacity());
        }

        public void onCodecEvent(int flags, boolean isEncoder) {
            calls.add("codec " + flags + " " + isEncoder);
        }

        public void onRelease() {
            calls.add("release");
        }
    };

    private VideoRendererImpl renderer(int rotate) {
        // Only the callback matters here; the other constructor arguments are null and false.
        VideoRendererImpl renderer = new VideoRendererImpl(null, false, recorder);
        renderer.format.width = 1280;
        renderer.format.height = 720;
        renderer.format.rotate = rotate;
        return renderer;
    }

    @Test
    public void forwardsEveryCallback() {
        VideoRendererImpl renderer = renderer(0);
        // An error is forwarded as onStart, carrying the message and the format's size.
        renderer.onRenderError("err");
        renderer.onDecodedFrame(a, null);
        renderer.onEncodedFrame(b, null);
        renderer.onInputBuffers(a, b, c);
        // The renderer takes the encoder flag first and the flags second; the callback receives
        // them the other way round, as "codec 7 true" checks.
        renderer.onCodecEvent(true, 7);
        renderer.onRelease();

        assertEquals(List.of("start err 1280x720", "decoded 1", "encoded 2", "input 123",
                "codec 7 true", "release"), calls);
    }

    @Test
    public void sizeIsSwappedAt90And270Only() {
        // 180 leaves the size as it is; only 90 and 270 swap width and height.
        for (int rotate : new int[] {90, 180, 270}) {
            renderer(rotate).onRenderError("r" + rotate);
        }
        assertEquals(List.of("start r90 720x1280", "start r180 1280x720", "start r270 720x1280"), calls);
    }
}
