/*
 * Base of a video stream: subclasses handle render errors and the codec callbacks, while format
 * holds the stream's frame size and rotation.
 */
package stream;

import android.content.Context;
import android.media.MediaCodec;

import java.nio.ByteBuffer;

/** A video stream's codec callbacks and the format it renders. */
public abstract class StreamBase {

    public final Context context;

    public final boolean multiViewMode;

    /**
     * One Format per stream, created with the object; its fields start at 0 and are changed in
     * place, never replaced.
     */
    public final Format format = new Format();

    protected StreamBase(Context context, boolean multiViewMode) {
        this.context = context;
        this.multiViewMode = multiViewMode;
    }

    public abstract void onRenderError(String message);

    public abstract void onDecodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info);

    public abstract void onEncodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info);

    public abstract void onInputBuffers(ByteBuffer buffers, ByteBuffer renderedOnculeBuffer, ByteBuffer renderedBuffer);

    /**
     * Here isEncoder comes before the flags, the reverse of StreamCallback.onCodecEvent, so code
     * linking the two must swap them.
     */
    public abstract void onCodecEvent(boolean isEncoder, int codecStatusFlags);

    public abstract void onRelease();

    /** Frame size in pixels as the camera gives it, and its rotation in degrees. */
    public static final class Format {
        public int width;
        public int height;
        public int rotate;
    }
}
