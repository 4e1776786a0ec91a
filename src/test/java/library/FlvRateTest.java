/*
 * Checks FlvPacket's defaults, equality, hash and text form, and how RateTable picks a sample-rate
 * index. Packets are compared field by field, with the shared byte array reused for packets that
 * should be equal. RateTable is built with a channel count, a rate and a bit depth, and rateIndex
 * is checked for a listed rate and for one that is not listed.
 */
package library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import audio.RateTable;
import flv.FlvPacket;
import flv.FlvTagType;
import org.junit.Test;

/** Job 19: FLV packet values and the audio rate table. */
public class FlvRateTest {

    @Test
    public void packetDefaultsEqualityHashAndText() {
        // A default packet has an empty buffer, time 0, length 0 and type AUDIO.
        FlvPacket empty = new FlvPacket();
        assertArrayEquals(new byte[0], empty.buffer);
        assertEquals(0L, empty.timeStamp);
        assertEquals(0, empty.length);
        assertEquals(FlvTagType.AUDIO, empty.type);

        byte[] data = {1, 2};
        FlvPacket packet = new FlvPacket(data, 40L, 2, FlvTagType.VIDEO);
        FlvPacket same = new FlvPacket(data, 40L, 2, FlvTagType.VIDEO);
        assertEquals(same, packet);
        assertEquals(same.hashCode(), packet.hashCode());
        // Changing only the timestamp from 40 to 41 is enough to make packets unequal.
        assertNotEquals(new FlvPacket(data, 41L, 2, FlvTagType.VIDEO), packet);
        // Buffers compare by identity, as the data class did; the hash still uses their content.
        assertNotEquals(new FlvPacket(data.clone(), 40L, 2, FlvTagType.VIDEO), packet);
        assertEquals("FlvPacket(buffer=[1, 2], timeStamp=40, length=2, type=VIDEO)", packet.toString());
    }

    @Test
    public void rateIndexFindsListedRateAndFallsBackTo44100() {
        // 48000 is found at index 3 of rates.
        assertEquals(3, new RateTable(2, 48000, 16).rateIndex());
        RateTable unknown = new RateTable(2, 12345, 16);
        // 12345 is not listed, so rateIndex returns 4, the index that holds 44100.
        assertEquals(4, unknown.rateIndex());
        assertEquals(44100, unknown.rates[unknown.rateIndex()]);
    }
}
