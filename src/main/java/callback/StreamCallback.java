/*
 * Callback side of StreamClient: each method matches a StreamClient call and takes the same
 * arguments in the same order.
 */
package callback;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/** Receives what a StreamClient is handed. */
public interface StreamCallback {

    void onStart(String message, int width, int height);

    void onDecodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info);

    void onEncodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info);

    void onInputBuffers(ByteBuffer buffers, ByteBuffer renderedOnculeBuffer, ByteBuffer renderedBuffer);

    void onCodecEvent(int codecStatusFlags, boolean isEncoder);

    void onRelease();
}
