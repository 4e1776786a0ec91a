/*
 * Marks a readable message type that can also be cloned; it adds no members.
 */
package proto.runtime;

public interface MutableMessage extends Cloneable, ReadableMessage {
}
