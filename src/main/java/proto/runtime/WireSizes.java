/*
 * Computes how many bytes protobuf varints and tags take, using the same 7-bit grouping that
 * FieldWriter writes.
 */
package proto.runtime;

/** Encoded sizes in bytes of protobuf varints and tags. */
public final class WireSizes {

    private WireSizes() {
    }

    /** Size of value as an unsigned 32-bit varint: 1 to 5 bytes. */
    public static int uint32Size(int value) {
        // The int is read as unsigned, so any negative value takes 5 bytes.
        return uint64Size(value & 0xFFFFFFFFL);
    }

    /** Size of value as an unsigned 64-bit varint: 1 to 10 bytes. */
    public static int uint64Size(long value) {
        int size = 1;
        // One byte is added per 7 bits: 127 takes 1 byte, 300 takes 2.
        while ((value & ~0x7FL) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }

    /** Size of the tag of fieldNumber (the wire type bits never change it). */
    public static int tagSize(int fieldNumber) {
        // Field 15 gives 120, which is one byte; field 16 gives 128, which is two bytes.
        return uint32Size(fieldNumber << 3);
    }
}
