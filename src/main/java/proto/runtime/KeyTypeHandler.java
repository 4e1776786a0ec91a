/*
 * Base of a key manager: each subclass fixes at construction the one primitive class it makes and
 * reports the key types it accepts.
 */
package proto.runtime;

import java.util.Set;

/** A key manager: the primitive class it makes and the key types it accepts. */
public abstract class KeyTypeHandler {

    public final Class primaryPrimitive;

    protected KeyTypeHandler(Class primaryPrimitive) {
        this.primaryPrimitive = primaryPrimitive;
    }

    public abstract Set supportedKeyTypes();
}
