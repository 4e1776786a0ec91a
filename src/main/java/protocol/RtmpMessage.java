/*
 * Base of an RTMP message. Subclasses give the message type and body size, decode the body from a
 * stream and encode it to bytes. The chunk basic header is fixed at construction.
 */
package protocol;

import java.io.IOException;
import java.io.InputStream;

/** An RTMP message: its chunk header, message type and body. */
public abstract class RtmpMessage {

    public final ChunkBasicHeader header;

    protected RtmpMessage(ChunkBasicHeader header) {
        this.header = header;
    }

    public abstract MessageType getMessageType();

    /** Length in bytes of the body that encodeBody writes or decodeBody read. */
    public abstract int getBodySize();

    public abstract void decodeBody(InputStream input) throws IOException;

    public abstract byte[] encodeBody() throws IOException;
}
