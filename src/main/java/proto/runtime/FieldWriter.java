/*
 * Encodes protobuf fields onto an OutputStream. Each write emits a tag made of the field number
 * and the wire type, then the value. Integers and lengths are written as varints and fixed values
 * as little-endian bytes, while a byte block gets a length prefix and then its raw bytes. Stream
 * IOExceptions surface as UncheckedIOException.
 */
package proto.runtime;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** Writes protobuf fields to a stream through its output. */
public final class FieldWriter {

    public final Output output;

    public FieldWriter(OutputStream stream) {
        this.output = new Output(stream);
    }

    /** Protobuf wire encoding: varint tags and integers, little-endian fixed values. */
    public static final class Output {

        private final OutputStream stream;

        Output(OutputStream stream) {
            this.stream = stream;
        }

        public void writeTag(int fieldNumber, int wireType) {
            // The tag is fieldNumber shifted left by 3, with the wire type in the low bits, read
            // as unsigned: field 1 with wire type 2 gives 10, which is one byte.
            writeVarint((fieldNumber << 3 | wireType) & 0xFFFFFFFFL);
        }

        public void writeUInt64(int fieldNumber, long value) {
            writeTag(fieldNumber, 0);
            writeVarint(value);
        }

        public void writeFixed64(int fieldNumber, long value) {
            writeTag(fieldNumber, 1);
            writeLittleEndian(value, 8);
        }

        public void writeBytes(int fieldNumber, ByteBlock value) {
            writeTag(fieldNumber, 2);
            writeVarint(value.size());
            write(value.bytes, value.size());
        }

        public void writeFixed32(int fieldNumber, int value) {
            writeTag(fieldNumber, 5);
            // The int widens to a long with its sign, but only the 4 low bytes are written, so the
            // 32-bit pattern is kept.
            writeLittleEndian(value, 4);
        }

        private void writeVarint(long value) {
            byte[] out = new byte[10];
            int n = 0;
            // Seven bits go in each byte, lowest group first, and the top bit is set while more
            // bytes follow: 300 becomes 0xAC 0x02, and a negative long takes all 10 bytes.
            while ((value & ~0x7FL) != 0) {
                out[n++] = (byte) ((value & 0x7F) | 0x80);
                value >>>= 7;
            }
            out[n++] = (byte) value;
            write(out, n);
        }

        private void writeLittleEndian(long value, int count) {
            byte[] out = new byte[count];
            for (int i = 0; i < count; i++) {
                // The lowest byte comes first: a fixed32 value of 1 becomes 01 00 00 00.
                out[i] = (byte) (value >>> (8 * i));
            }
            write(out, count);
        }

        private void write(byte[] bytes, int length) {
            try {
                stream.write(bytes, 0, length);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
