/*
 * RTMP user control message that converts between a Type plus UserControlEvent and its body bytes.
 * encodeBody writes the type and the event data, then the buffer length only when it is not -1.
 * decodeBody reads the type and rejects unknown values, reads the data, and reads a buffer length
 * only for SET_BUFFER_LENGTH, counting bytes into bodySize as it goes.
 */
package rtmp.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import chunk.ChunkType;
import protocol.ChunkBasicHeader;
import protocol.MessageType;
import protocol.RtmpMessage;
import util.StreamUtils;

public final class UserControlMessage extends RtmpMessage {
    public Type type;
    public UserControlEvent event;
    public int bodySize;

    public UserControlMessage() {
        // The default is a ping request whose -1 buffer length gives a 6-byte body.
        this(Type.PING_REQUEST, new UserControlEvent(-1, -1));
    }

    public UserControlMessage(Type type, UserControlEvent event) {
        super(new ChunkBasicHeader(ChunkType.TYPE_0, 2));
        this.type = type;
        this.event = event;
        // 6 = 2 bytes of event type + 4 bytes of event data; a buffer length adds 4 bytes for 10.
        this.bodySize = event.bufferLength != -1 ? 10 : 6;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.USER_CONTROL;
    }

    @Override
    public int getBodySize() {
        return bodySize;
    }

    @Override
    public void decodeBody(InputStream input) throws IOException {
        // Reset before counting so a reused instance reports only the bytes of this decode; an
        // unknown type throws with bodySize left at 0 and type and event unchanged.
        bodySize = 0;
        int value = StreamUtils.readUInt16(input);
        Type found = null;
        // Linear search over the enum; 5 and any value above 7 find no match.
        for (Type candidate : Type.values()) {
            if (candidate.value == value) {
                found = candidate;
                break;
            }
        }
        if (found == null) {
            throw new IOException("unknown user control type: " + value);
        }
        type = found;
        bodySize += 2;

        int data = StreamUtils.readUInt32(input);
        bodySize += 4;

        if (type == Type.SET_BUFFER_LENGTH) {
            int bufferLength = StreamUtils.readUInt32(input);
            bodySize += 4;
            event = new UserControlEvent(data, bufferLength);
        } else {
            // Mask bit 2 sets bufferLength to -1, so re-encoding this event writes only 6 bytes.
            event = new UserControlEvent(data, 0, 2);
        }
    }

    @Override
    public byte[] encodeBody() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int type = this.type.value; // type 2bytes
        // High byte first; write keeps only the low 8 bits, so PING_RESPONSE (7) becomes 0x00
        // 0x07.
        byteArrayOutputStream.write(type >>> 8);
        byteArrayOutputStream.write(type);
        // data 4bytes
        StreamUtils.writeUInt32(byteArrayOutputStream, event.data);

        int bufferLength = event.bufferLength;
        if (bufferLength != -1) {
            StreamUtils.writeUInt32(byteArrayOutputStream, bufferLength);
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public String toString() {
        return "UserControl(type=" + type + ", event=" + event + ", bodySize=" + bodySize + ")";
    }

    /** User control event types of the RTMP specification, with their 2-byte event type value. */
    public enum Type {
        STREAM_BEGIN(0),
        STREAM_EOF(1),
        STREAM_DRY(2),
        SET_BUFFER_LENGTH(3),
        STREAM_IS_RECORDED(4),
        PING_REQUEST(6),
        PING_RESPONSE(7);

        public final int value;

        Type(int value) {
            this.value = value;
        }
    }
}
