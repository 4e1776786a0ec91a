/*
 * Holds a length-delimited field's bytes as a value compared by content.
 */
package proto.runtime;

import java.util.Arrays;

/** Immutable bytes of a length-delimited field; equal by content. */
public final class ByteBlock {

    final byte[] bytes;

    public ByteBlock(byte[] bytes) {
        // Copies the array so that later writes to the caller's array cannot change this block; a
        // null array throws NullPointerException.
        this.bytes = bytes.clone();
    }

    public int size() {
        return bytes.length;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteBlock && Arrays.equals(bytes, ((ByteBlock) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
