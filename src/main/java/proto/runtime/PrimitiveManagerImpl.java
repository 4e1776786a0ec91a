/*
 * Pairs a key manager and a key factory with one primitive class, and at construction refuses any
 * class other than the manager's primary primitive.
 */
package proto.runtime;

/**
 * A PrimitiveManager for one primitive class of a key manager. A class other than the manager's
 * primary primitive is refused with IllegalArgumentException (KeyManagerWrapper turns it into
 * GeneralSecurityException).
 */
public final class PrimitiveManagerImpl implements PrimitiveManager {

    public final KeyTypeHandler keyManager;

    public final KeyFormatHandler keyFactory;

    public final Class primitiveClass;

    public PrimitiveManagerImpl(KeyTypeHandler keyManager, KeyFormatHandler keyFactory, Class primitiveClass) {
        // The check runs before any field is set, and equals needs the exact class, so a subclass
        // or superclass of the primary primitive is refused too.
        if (!keyManager.primaryPrimitive.equals(primitiveClass)) {
            throw new IllegalArgumentException("Given primitive class " + primitiveClass
                    + " is not supported by " + keyManager.getClass().getName());
        }
        this.keyManager = keyManager;
        this.keyFactory = keyFactory;
        this.primitiveClass = primitiveClass;
    }
}
