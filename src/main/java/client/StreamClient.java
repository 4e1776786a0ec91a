/*
 * Passes stream events on to one StreamCallback unchanged and adds only the resolution.
 * setResolution stores the width and height, and start reports them together with the message.
 * Every other method hands its arguments straight through in the same order.
 */
package client;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

import callback.StreamCallback;

/** Keeps the resolution set on it and hands every call on to its callback. */
public final class StreamClient {

    public final StreamCallback callback;

    /**
     * Width and height stay 0 until setResolution runs, so a start called before it reports 0 by
     * 0.
     */
    public int width;

    public int height;

    public StreamClient(StreamCallback callback) {
        this.callback = callback;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Starts with the resolution last set. */
    public void start(String message) {
        callback.onStart(message, width, height);
    }

    public void handleDecodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        callback.onDecodedFrame(buffer, info);
    }

    public void handleEncodedFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        callback.onEncodedFrame(buffer, info);
    }

    public void handleInputBuffers(ByteBuffer buffers, ByteBuffer renderedOnculeBuffer, ByteBuffer renderedBuffer) {
        callback.onInputBuffers(buffers, renderedOnculeBuffer, renderedBuffer);
    }

    public void handleCodecEvent(int codecStatusFlags, boolean isEncoder) {
        callback.onCodecEvent(codecStatusFlags, isEncoder);
    }

    public void release() {
        callback.onRelease();
    }
}
