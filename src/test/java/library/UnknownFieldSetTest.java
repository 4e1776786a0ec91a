/*
 * Tests UnknownFieldSet, which keeps protobuf fields as tags in an int array with a count, writes
 * them through FieldWriter and computes their serialized size, and also tests KeyManagerWrapper's
 * primitive lookup. set() builds a set from alternating tag and value arguments. The tag's low
 * three bits pick the wire type: Long for varint and fixed64, ByteBlock for length-delimited, a
 * nested set for a group and Integer for fixed32. write() serializes a set to a byte array, so the
 * output and getSerializedSize can be compared.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.Set;
import org.junit.Test;
import proto.runtime.ByteBlock;
import proto.runtime.FieldWriter;
import proto.runtime.KeyFormatHandler;
import proto.runtime.KeyManagerWrapper;
import proto.runtime.KeyTypeHandler;
import proto.runtime.PrimitiveManagerImpl;
import proto.runtime.UnknownFieldSet;
import proto.runtime.WireTypeError;

/** Job 17: unknown protobuf fields and the key manager wrapper. */
public class UnknownFieldSetTest {

    private static UnknownFieldSet set(Object... tagsAndValues) {
        UnknownFieldSet set = UnknownFieldSet.newInstance();
        // Arguments are read in pairs; an odd count fails on the missing value, and a tag that is
        // not an Integer fails the cast.
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            set.storeField((Integer) tagsAndValues[i], tagsAndValues[i + 1]);
        }
        return set;
    }

    private static byte[] write(UnknownFieldSet set) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        set.writeTo(new FieldWriter(out));
        return out.toByteArray();
    }

    @Test
    public void writesEveryWireTypeInInsertionOrder() {
        // The last pair repeats tag 8, and the expected bytes end with that entry, so duplicates
        // are kept and written in the order stored rather than merged or sorted.
        UnknownFieldSet set = set(8, 300L, 17, 1L, 26, new ByteBlock(new byte[] {1, 2, 3}),
                35, set(8, 5L), 45, 7, 8, 1L);

        byte[] expected = {0x08, (byte) 0xAC, 0x02, 0x11, 1, 0, 0, 0, 0, 0, 0, 0, 0x1A, 3, 1, 2, 3,
                0x23, 0x08, 0x05, 0x24, 0x2D, 7, 0, 0, 0, 0x08, 0x01};
        assertArrayEquals(expected, write(set));
        // The computed size must equal the number of bytes actually written.
        assertEquals(expected.length, set.getSerializedSize());
    }

    @Test
    public void sizeByWireType() {
        // Tag 8 is field 1 as a varint: one tag byte plus two bytes for 300 gives 3.
        assertEquals(3, set(8, 300L).getSerializedSize());
        // Tag 128 takes a two-byte varint, and -1 as a varint takes ten bytes, so 12.
        assertEquals(12, set(128, -1L).getSerializedSize());
        // Tag 9 is fixed64: one tag byte plus 8 gives 9, even though the value is 0.
        assertEquals(9, set(9, 0L).getSerializedSize());
        // Tag 18 is length-delimited: tag byte, one length byte and five data bytes give 7.
        assertEquals(7, set(18, new ByteBlock(new byte[5])).getSerializedSize());
        // Tag 11 starts a group: start tag, the nested field's two bytes and an end tag give 4.
        assertEquals(4, set(11, set(8, 1L)).getSerializedSize());
        // Tag 13 is fixed32: 1 + 4 = 5 even for -1, which as a varint would need ten bytes.
        assertEquals(5, set(13, -1).getSerializedSize());
    }

    @Test
    public void growsBy8ThenByHalfAndStaysEqualAcrossCapacity() {
        // Starting at capacity 0 forces the growth path on the very first store; the last argument
        // leaves the set writable.
        UnknownFieldSet grown = new UnknownFieldSet(0, new int[0], new Object[0], true);
        UnknownFieldSet fresh = UnknownFieldSet.newInstance();
        for (int i = 0; i < 19; i++) {
            grown.storeField(8, (long) i);
            fresh.storeField(8, (long) i);
            if (i == 0) {
                assertEquals(8, grown.tags.length);
            }
        }
        // After the first 8, growth adds half each time: 8 → 12 → 18, and the 19th field needs one
        // more step to 27.
        assertEquals(27, grown.tags.length);
        assertEquals(19, grown.count);
        // Both sets hold the same 19 fields whatever their capacities, so equals and hashCode must
        // depend only on the stored entries.
        assertEquals(fresh, grown);
        assertEquals(fresh.hashCode(), grown.hashCode());
        fresh.storeField(8, 0L);
        // One extra field is enough to break equality.
        assertNotEquals(fresh, grown);
    }

    @Test
    public void defaultInstanceIsImmutable() {
        // The shared default instance refuses every store.
        assertThrows(UnsupportedOperationException.class,
                () -> UnknownFieldSet.DEFAULT_INSTANCE.storeField(8, 1L));
    }

    @Test
    public void unsupportedWireTypeFailsWriteAndSize() {
        // Tags 12, 14 and 15 carry wire types 4, 6 and 7; storing them succeeds, but writing fails
        // with a RuntimeException and sizing with an IllegalStateException, each caused by
        // WireTypeError.
        for (int tag : new int[] {12, 14, 15}) {
            UnknownFieldSet set = set(tag, 1L);
            RuntimeException written = assertThrows(RuntimeException.class, () -> write(set));
            assertTrue(written.getCause() instanceof WireTypeError);
            IllegalStateException sized = assertThrows(IllegalStateException.class, set::getSerializedSize);
            assertTrue(sized.getCause() instanceof WireTypeError);
        }
    }

    @Test
    public void keyManagerWrapperHandsOutSupportedPrimitivesOnly() throws Exception {
        // A handler whose primitive class is Runnable and which supports a single key type.
        KeyTypeHandler keyManager = new KeyTypeHandler(Runnable.class) {
            @Override
            public Set supportedKeyTypes() {
                return Set.of("type.test/AesKey");
            }
        };
        KeyManagerWrapper wrapper = new KeyManagerWrapper(keyManager, new KeyFormatHandler() { });

        // Asking without a class and asking for Runnable both yield a PrimitiveManagerImpl bound
        // to Runnable.
        assertEquals(Runnable.class, ((PrimitiveManagerImpl) wrapper.getPrimitive()).primitiveClass);
        assertEquals(Runnable.class, ((PrimitiveManagerImpl) wrapper.getPrimitiveOf(Runnable.class)).primitiveClass);
        assertEquals(Runnable.class, wrapper.getPrimitiveClass());
        assertEquals(Set.of("type.test/AesKey"), wrapper.getKeyTypes());
        // Any other class is refused with a GeneralSecurityException that wraps an
        // IllegalArgumentException.
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class,
                () -> wrapper.getPrimitiveOf(String.class));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
}
