/*
 * Bridges StreamBase callbacks to a StreamClient. Decoded and encoded frames, input buffers, codec
 * events and release are forwarded as they arrive, while onRenderError first sets the client's
 * resolution from the inherited format and then starts the client with the message.
 */
package app.ui2;

import android.content.Context;
import android.media.MediaCodec;

import java.nio.ByteBuffer;

import callback.StreamCallback;
import client.StreamClient;
import stream.StreamBase;

public class VideoRendererImpl extends StreamBase {
    public final StreamClient renderer;

    public VideoRendererImpl(Context context, boolean multiViewMode, StreamCallback workerFactory) {
        super(context, multiViewMode);
        renderer = new StreamClient(workerFactory);
    }

    @Override
    public void onRenderError(String message) {
        // A 90 or 270 degree rotation swaps the axes, so a 1920x1080 format with rotate 90 becomes
        // setResolution(1080, 1920); 0 or 180 keep width first.
        if (format.rotate == 90 || format.rotate == 270) {
            renderer.setResolution(format.height, format.width);
        } else {
            renderer.setResolution(format.width, format.height);
        }
        renderer.start(message);
    }

    @Override
    public void onDecodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        renderer.handleDecodedFrame(buffer, info);
    }

    @Override
    public void onEncodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        renderer.handleEncodedFrame(buffer, info);
    }

    @Override
    public void onInputBuffers(
            ByteBuffer buffers,
            ByteBuffer renderedOnculeBuffer,
            ByteBuffer renderedBuffer) {
        renderer.handleInputBuffers(buffers, renderedOnculeBuffer, renderedBuffer);
    }

    @Override
    public void onCodecEvent(boolean isEncoder, int codecStatusFlags) {
        // The argument order differs from this callback: the flags come first.
        renderer.handleCodecEvent(codecStatusFlags, isEncoder);
    }

    @Override
    public void onRelease() {
        renderer.release();
    }
}
