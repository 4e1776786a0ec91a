/*
 * Static helpers that read and write unsigned big-endian integers one byte at a time. Every read
 * goes through readByte, so a stream that ends early throws rather than returning stray bits.
 */
package util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Big-endian integers on streams, as RTMP writes them. */
public final class StreamUtils {

    private StreamUtils() {
    }

    public static int readUInt16(InputStream input) throws IOException {
        // Java evaluates the left operand first, so the first byte read becomes the high byte. For
        // example, bytes 0x01 0x02 give 258.
        return (readByte(input) << 8) | readByte(input);
    }

    /** Four bytes as an int; values above Integer.MAX_VALUE come back negative. */
    public static int readUInt32(InputStream input) throws IOException {
        return (readUInt16(input) << 16) | readUInt16(input);
    }

    public static void writeUInt32(OutputStream output, int value) throws IOException {
        // OutputStream.write keeps only the low eight bits, so each shift emits one byte, highest
        // first.
        output.write(value >>> 24);
        output.write(value >>> 16);
        output.write(value >>> 8);
        output.write(value);
    }

    private static int readByte(InputStream input) throws IOException {
        int b = input.read();
        // read returns -1 at end of stream. Without this check, that -1 would set every bit of the
        // combined value.
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
