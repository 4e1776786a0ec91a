/*
 * Lists the chunk header formats; TYPE_0 is the only constant, so every ChunkBasicHeader uses the
 * full header.
 */
package chunk;

/** RTMP chunk message header formats (TYPE_0 is fmt 0, the full 11-byte header). */
public enum ChunkType {
    TYPE_0
}
