/*
 * Wraps one stored live setting int, either bit flags or a quality level, and compares by value.
 * Aliases point at the same instances. Flags and levels share numbers, so LOW and INTERNAL_CAMERA
 * both hold 1 and compare equal.
 */
package app.account;

/**
 * One stored live setting value: the "LiveSettings" bit flags or the "LiveQualitySetting" level.
 * Equal when the ints are equal. Its text is the int in binary digits, which callers parse back
 * with radix 2.
 */
public final class QualityOption {
    // "LiveSettings" bits
    public static final QualityOption INTERNAL_CAMERA = new QualityOption(1);
    public static final QualityOption FRONT_CAMERA = INTERNAL_CAMERA;
    public static final QualityOption HORIZONTAL_ORIENTATION = new QualityOption(2);
    public static final QualityOption LANDSCAPE = HORIZONTAL_ORIENTATION;
    public static final QualityOption GRID = new QualityOption(4);
    public static final QualityOption DEBUG = new QualityOption(8);
    public static final QualityOption DEBUG_LOG = DEBUG;
    // "LiveQualitySetting" levels
    public static final QualityOption HIGH = new QualityOption(0);
    public static final QualityOption LOW = new QualityOption(1);

    public final int value;

    public QualityOption(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QualityOption && ((QualityOption) other).value == value;
    }

    @Override
    public int hashCode() {
        // Returning the value keeps hashCode consistent with equals.
        return value;
    }

    @Override
    public String toString() {
        // Example: GRID combined with DEBUG is 4 | 8 = 12, written "1100", and
        // Integer.parseInt("1100", 2) gives 12 back. HIGH is written "0".
        return Integer.toString(value, 2);
    }
}
