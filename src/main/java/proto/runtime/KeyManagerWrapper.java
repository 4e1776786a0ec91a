/*
 * Adapts a key type handler and a key format handler to KeyManagerHolder. It builds
 * PrimitiveManagerImpl objects from the pair on demand and answers type queries from the held
 * keyManager.
 */
package proto.runtime;

import java.security.GeneralSecurityException;
import java.util.Set;

public final class KeyManagerWrapper implements KeyManagerHolder {

    public final KeyTypeHandler keyManager;

    public final KeyFormatHandler keyFactory;

    public KeyManagerWrapper(KeyTypeHandler keyManager, KeyFormatHandler keyFactory) {
        this.keyManager = keyManager;
        this.keyFactory = keyFactory;
    }

    @Override
    public final PrimitiveManager getPrimitive() {
        // Uses the handler's primary primitive class and builds a new manager on every call.
        return new PrimitiveManagerImpl(keyManager, keyFactory, keyManager.primaryPrimitive);
    }

    @Override
    public final PrimitiveManager getPrimitiveOf(Class primitiveClass)
            throws GeneralSecurityException {
        try {
            return new PrimitiveManagerImpl(keyManager, keyFactory, primitiveClass);
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the constructor is rethrown as a checked
            // GeneralSecurityException, with the original as cause.
            throw new GeneralSecurityException("Primitive type not supported", ex);
        }
    }

    @Override
    public final Class getPrimitiveClass() {
        return keyManager.primaryPrimitive;
    }

    @Override
    public final Set getKeyTypes() {
        return keyManager.supportedKeyTypes();
    }

    @Override
    public final Class getKeyFormatClass() {
        // Returns the runtime class of the held keyFactory object.
        return keyFactory.getClass();
    }

}
