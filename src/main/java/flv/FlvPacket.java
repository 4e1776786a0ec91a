/*
 * Holds one FLV tag's payload bytes with a timestamp, a declared length and an audio/video kind,
 * and compares, hashes and prints them as a value. The mask constructor lets callers default any
 * subset of the four fields. The no-argument constructor uses it to build an empty audio packet
 * with zero timestamp and length.
 */
package flv;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class FlvPacket {
    public final byte[] buffer;
    /**
     * The only mutable field. Because equals and hashCode include it, changing it while the packet
     * sits in a hash-based collection makes the packet unfindable there.
     */
    public long timeStamp;
    /**
     * Stored as given; nothing checks it against buffer.length.
     */
    public final int length;
    public final FlvTagType type;

    public FlvPacket() {
        // Mask 15 sets bits 1, 2, 4 and 8, so the nulls are replaced by an empty array and AUDIO
        // before the null checks run.
        this(null, 0L, 0, null, 15);
    }

    public FlvPacket(byte[] buffer, long timeStamp, int length, FlvTagType type) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        Intrinsics.checkNotNullParameter(type, "type");
        this.buffer = buffer;
        this.timeStamp = timeStamp;
        this.length = length;
        this.type = type;
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public FlvPacket(byte[] buffer, long timeStamp, int length, FlvTagType type, int mask) {
        // Example: mask 9 defaults buffer and type but keeps the given timestamp and length.
        this((mask & 1) != 0 ? new byte[0] : buffer, (mask & 2) != 0 ? 0L : timeStamp, (mask & 4) != 0 ? 0 : length, (mask & 8) != 0 ? FlvTagType.AUDIO : type);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlvPacket)) {
            return false;
        }
        FlvPacket flvPacket = (FlvPacket) other;
        if (!Intrinsics.areEqual(this.buffer, flvPacket.buffer)) {
            return false;
        }
        if (this.timeStamp != flvPacket.timeStamp) {
            return false;
        }
        if (this.length != flvPacket.length) {
            return false;
        }
        return this.type == flvPacket.type;
    }

    @Override
    public int hashCode() {
        return this.type.hashCode() + ((Integer.hashCode(this.length) + ((Long.hashCode(this.timeStamp) + (Arrays.hashCode(this.buffer) * 31)) * 31)) * 31);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("FlvPacket(buffer=");
        builder.append(Arrays.toString(this.buffer));
        builder.append(", timeStamp=");
        builder.append(this.timeStamp);
        builder.append(", length=");
        builder.append(this.length);
        builder.append(", type=");
        builder.append(this.type);
        builder.append(')');
        return builder.toString();
    }
}
