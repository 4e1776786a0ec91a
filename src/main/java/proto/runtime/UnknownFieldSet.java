/*
 * Holds fields as parallel tag and value arrays in arrival order; only the first count slots are
 * live, and the arrays may be longer. storeField appends while mutable is set, growing both arrays
 * together. writeTo and getSerializedSize dispatch on each tag's wire type to emit or measure the
 * fields, recursing into child sets for groups, and the size is cached after the first
 * computation. equals and hashCode look only at live slots.
 */
package proto.runtime;

import java.util.Arrays;

public final class UnknownFieldSet {

    public int count;

    /**
     * Slot i of tags pairs with slot i of values.
     */
    public int[] tags;

    public Object[] values;

    /**
     * When false, storeField throws UnsupportedOperationException; DEFAULT_INSTANCE is created
     * this way.
     */
    public boolean mutable;

    /**
     * -1 marks a size not yet computed; getSerializedSize fills it in.
     */
    public int memoizedSerializedSize = -1;

    public static final UnknownFieldSet DEFAULT_INSTANCE =
            new UnknownFieldSet(0, new int[0], new Object[0], false);

    /**
     * The arrays are stored as given, not copied, and count must not exceed their length.
     */
    public UnknownFieldSet(int count, int[] tags, Object[] values, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    /** Creates an empty set that accepts new fields. */
    public static UnknownFieldSet newInstance() {
        return new UnknownFieldSet(0, new int[8], new Object[8], true);
    }

    /**
     * Same starting state as newInstance(): count 0, room for 8 fields, mutable.
     */
    public UnknownFieldSet() {
        this(0, new int[8], new Object[8], true);
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof UnknownFieldSet)) {
            return false;
        }
        final UnknownFieldSet otherSet = (UnknownFieldSet) other;

        // Spare capacity past count is never compared, so sets with different array lengths but
        // the same live entries are equal.
        if (count != otherSet.count) {
            return false;
        }
        int[] tags = this.tags;
        int[] otherTags = otherSet.tags;
        for (int i = 0; i < count; i++) {
            if (tags[i] != otherTags[i]) {
                return false;
            }
        }

        Object[] values = this.values;
        Object[] otherValues = otherSet.values;
        final int n = this.count;
        for (int i = 0; i < n; i++) {
            // Each live value must be non-null, because equals is called on it here and hashCode
            // in hashCode().
            if (!values[i].equals(otherValues[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes count, a hash of live tags and a hash of live values, each built with seed 17 and
        // multiplier 31, ignoring slots past count just as equals does.
        int hash = 17;
        hash = (31 * hash) + count;
        int[] tags = this.tags;
        int n = 17;
        for (int i = 0; i < count; i++) {
            n = (31 * n) + tags[i];
        }
        hash = (31 * hash) + n;

        Object[] values = this.values;
        n = 17;
        final int numValues = this.count;
        for (int i = 0; i < numValues; i++) {
            n = (31 * n) + values[i].hashCode();
        }
        hash = (31 * hash) + n;
        return hash;
    }

    public final void storeField(int tag, Object value) {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }

        // Full arrays grow by 8 while count is below 4, otherwise by half: at count 8 the new size
        // is 8 + 4 = 12, and at count 16 it is 24.
        if (count == tags.length) {
            int increment = count < 4 ? 8 : count >> 1;
            int newSize = count + increment;
            tags = Arrays.copyOf(tags, newSize);
            values = Arrays.copyOf(values, newSize);
        }

        // Tag and value go into the same slot, keeping the arrays paired.
        tags[count] = tag;
        values[count] = value;
        count++;
    }

    public final void writeTo(FieldWriter writer) {
        for (int i = 0; i < count; i++) {
            int tag = tags[i];
            Object value = values[i];
            // A tag holds the field number above the three wire type bits.
            int fieldNumber = tag >>> 3;
            // For example, tag 26 gives field 3 and wire type 2, a length-delimited field.
            int wireType = tag & 0x07;

            // Each wire type fixes the value's Java type: 0 and 1 take a Long, 2 a ByteBlock, 3 a
            // nested UnknownFieldSet and 5 an Integer; a mismatch throws ClassCastException.
            switch (wireType) {
                case 0:
                    writer.output.writeUInt64(fieldNumber, (Long) value);
                    break;
                case 1:
                    writer.output.writeFixed64(fieldNumber, (Long) value);
                    break;
                case 2:
                    writer.output.writeBytes(fieldNumber, (ByteBlock) value);
                    break;
                case 3:
                    // A group is written between a start tag and an end tag.
                    writer.output.writeTag(fieldNumber, 3);
                    ((UnknownFieldSet) value).writeTo(writer);
                    writer.output.writeTag(fieldNumber, 4);
                    break;
                case 5:
                    writer.output.writeFixed32(fieldNumber, (Integer) value);
                    break;
                // Wire types 4, 6 and 7 have no case and fail with a WireTypeError wrapped in a
                // RuntimeException.
                default:
                    throw new RuntimeException(new WireTypeError());
            }
        }
    }

    /** Get the number of bytes required to encode this set. */
    public final int getSerializedSize() {
        // A cached size is returned without rescanning the fields.
        int result = memoizedSerializedSize;
        if (result != -1) {
            return result;
        }

        result = 0;
        for (int i = 0; i < count; i++) {
            int tag = tags[i];
            Object value = values[i];
            int fieldNumber = tag >>> 3;
            int wireType = tag & 0x07;

            switch (wireType) {
                case 0:
                    // fieldNumber << 3 has the same varint length as the full tag, because the
                    // three low bits never change the byte count.
                    result += WireSizes.uint32Size(fieldNumber << 3) + WireSizes.uint64Size((Long) value);
                    break;
                // The cast below makes a non-Long value fail here just as it would in writeTo;
                // fixed64 costs the tag plus 8 bytes.
                case 1:
                    ((Long) value).longValue();
                    result += WireSizes.uint32Size(fieldNumber << 3) + 8;
                    break;
                case 2:
                    ByteBlock bytes = (ByteBlock) value;
                    int tagSize = WireSizes.uint32Size(fieldNumber << 3);
                    int length = bytes.size();
                    // Tag, length prefix and payload: a 5-byte block at field 3 costs 1 + 1 + 5 =
                    // 7 bytes.
                    result += WireSizes.uint32Size(length) + length + tagSize;
                    break;
                case 3:
                    // Start and end tag around the nested set.
                    result += 2 * WireSizes.tagSize(fieldNumber) + ((UnknownFieldSet) value).getSerializedSize();
                    break;
                // Tag plus 4 bytes, with the same cast check as case 1.
                case 5:
                    ((Integer) value).intValue();
                    result += WireSizes.uint32Size(fieldNumber << 3) + 4;
                    break;
                default:
                    // Unsupported wire types fail as they do in writeTo, but wrapped in an
                    // IllegalStateException.
                    throw new IllegalStateException(new WireTypeError());
            }
        }

        // Cached so later calls return at once.
        memoizedSerializedSize = result;

        return result;
    }

}
