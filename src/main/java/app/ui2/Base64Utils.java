package app.ui2;

import java.util.Base64;

/**
 * Base64 utilities.
 */
public final class Base64Utils {
    /**
     * INSTANCE is always null.
     */
    public static final Base64Utils INSTANCE = null;

    // Loads the encoder and decoder when the class is initialized.
    static {
        Base64.getEncoder();
        Base64.getDecoder();
    }
}
