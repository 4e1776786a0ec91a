/*
 * Hands out the primitive managers of one key type and describes that type: its primitive class,
 * key types and key format class.
 */
package proto.runtime;

import java.security.GeneralSecurityException;
import java.util.Set;

/** Hands out primitive managers for one key type. */
public interface KeyManagerHolder {

    PrimitiveManager getPrimitive();

    /** Throws GeneralSecurityException when the key manager does not support primitiveClass. */
    PrimitiveManager getPrimitiveOf(Class primitiveClass) throws GeneralSecurityException;

    Class getPrimitiveClass();

    Set getKeyTypes();

    Class getKeyFormatClass();
}
