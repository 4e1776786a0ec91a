package proto.runtime;

/** Makes primitives of one class from keys of one key manager. */
public interface PrimitiveManager {
}
