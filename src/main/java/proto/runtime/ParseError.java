package proto.runtime;

import java.io.IOException;

/** Protobuf data that cannot be read or written. */
public class ParseError extends IOException {

    /** Read where a ParseError is raised; nothing depends on its value. */
    public static final int marker = 0;

    public ParseError(String message) {
        super(message);
    }
}
