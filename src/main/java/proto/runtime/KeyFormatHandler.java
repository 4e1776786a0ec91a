package proto.runtime;

/** A key factory: makes new keys from a key format. */
public interface KeyFormatHandler {
}
