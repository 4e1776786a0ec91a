/*
 * Two recording depths, each carrying a code of 0 or 1 in bits.
 */
package audio;

/**
 * 録音ビット深度。
 */
public enum BitDepth {
    SND_8_BIT(0),
    SND_16_BIT(1);

    public final int bits;

    BitDepth(int bits) {
        this.bits = bits;
    }
}
