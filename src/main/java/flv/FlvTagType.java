/*
 * Tells whether a packet holds audio or video; AUDIO is FlvPacket's default kind.
 */
package flv;

public enum FlvTagType {
    AUDIO,
    VIDEO
}
