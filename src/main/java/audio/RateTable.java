/*
 * Pairs a channel count, sample rate and depth with a fixed table of thirteen sample rates.
 * rateIndex gives the rate's position in that table.
 */
package audio;

public final class RateTable {
    public final int channels;
    public final int rate;
    public final int depth;
    public final int[] rates = new int[] {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350,
    };

    public final int rateIndex()
    {
        int index = 0;
        int idx = -1;
        // A linear scan stops at the first match. For example, 48000 yields 3, while 44000 is not
        // listed and falls back to 4.
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == rate) {
                idx = i;
                break;
            }
        }
        if (idx == -1) {
            index = 4; // 44100 Hz default
        } else {
            index = idx;
        }
        return index;
    }
    public RateTable(int channels,int rate,int depth)
    {
        this.channels=channels;
        this.rate=rate;
        this.depth=depth;
    }

}
