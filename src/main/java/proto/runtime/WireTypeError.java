/*
 * Thrown for a field tag whose wire type no encoding handles, as a ParseError with a fixed
 * message.
 */
package proto.runtime;

/** A field tag whose wire type has no encoding. */
public class WireTypeError extends ParseError {

    public WireTypeError() {
        super("Unsupported wire type in field tag");
    }
}
