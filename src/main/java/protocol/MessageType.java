/*
 * Lists the RTMP message types; USER_CONTROL is the only one declared.
 */
package protocol;

/** RTMP message types (USER_CONTROL is message type id 4). */
public enum MessageType {
    USER_CONTROL
}
