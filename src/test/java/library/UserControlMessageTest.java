/*
 * Tests encoding and decoding of RTMP user control message bodies. encodeBody writes a two-byte
 * big-endian event type and a four-byte value, plus a second four-byte buffer length only for
 * SET_BUFFER_LENGTH; decodeBody reads the same layout back from a stream. The no-argument
 * constructor builds a ping request whose event is (-1, -1). getBodySize must agree with the
 * encoded length for both built and decoded messages.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import org.junit.Test;
import protocol.MessageType;
import rtmp.message.UserControlEvent;
import rtmp.message.UserControlMessage;

/** Job 18: RTMP user control message encode/decode. */
public class UserControlMessageTest {

    private static UserControlMessage decode(byte[] body) throws IOException {
        UserControlMessage message = new UserControlMessage();
        message.decodeBody(new ByteArrayInputStream(body));
        return message;
    }

    @Test
    public void defaultPingRequestRoundTrips() throws IOException {
        UserControlMessage ping = new UserControlMessage();
        byte[] body = ping.encodeBody();

        // Type 6 in two bytes, then -1 as four 0xFF bytes, for six bytes in all.
        assertArrayEquals(new byte[] {0, 6, -1, -1, -1, -1}, body);
        assertEquals(MessageType.USER_CONTROL, ping.getMessageType());
        assertEquals(6, ping.getBodySize());
        UserControlMessage decoded = decode(body);
        assertEquals(UserControlMessage.Type.PING_REQUEST, decoded.type);
        // The body carries only one value, so the second -1 in the decoded event does not come
        // from the stream.
        assertEquals(new UserControlEvent(-1, -1), decoded.event);
        assertEquals(6, decoded.getBodySize());
    }

    @Test
    public void setBufferLengthCarriesItsLength() throws IOException {
        UserControlMessage message = new UserControlMessage(UserControlMessage.Type.SET_BUFFER_LENGTH,
                new UserControlEvent(1, 3000));
        byte[] body = message.encodeBody();

        // Type 3, stream 1, then 3000 as 0x00000BB8 in big-endian order, for ten bytes.
        assertArrayEquals(new byte[] {0, 3, 0, 0, 0, 1, 0, 0, 0x0B, (byte) 0xB8}, body);
        assertEquals(10, message.getBodySize());
        UserControlMessage decoded = decode(body);
        assertEquals(UserControlMessage.Type.SET_BUFFER_LENGTH, decoded.type);
        assertEquals(new UserControlEvent(1, 3000), decoded.event);
        assertEquals(10, decoded.getBodySize());
    }

    @Test
    public void otherTypesDropTheBufferLength() throws IOException {
        // For types other than SET_BUFFER_LENGTH only the first value is encoded; the decoded -1
        // is the default fill, and it matches only because -1 was passed in.
        UserControlMessage decoded = decode(new UserControlMessage(UserControlMessage.Type.STREAM_BEGIN,
                new UserControlEvent(1, -1)).encodeBody());

        assertEquals(UserControlMessage.Type.STREAM_BEGIN, decoded.type);
        assertEquals(new UserControlEvent(1, -1), decoded.event);
    }

    @Test
    public void unknownTypeFails() {
        // Type 5 is not a type decodeBody accepts, so it throws IOException.
        assertThrows(IOException.class, () -> decode(new byte[] {0, 5, 0, 0, 0, 1}));
    }
}
