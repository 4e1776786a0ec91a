package proto.runtime;

/** A protobuf message that can be read; MutableMessage extends it. */
public interface ReadableMessage {
}
