/*
 * Being an IOException, it passes through the same throws clauses as stream errors.
 */
package proto.runtime;

import java.io.IOException;

/** Protobuf data that cannot be read or written. */
public class ParseError extends IOException {

    public ParseError(String message) {
        super(message);
    }
}
