/*
 * Holds an RTMP chunk's basic header: its format type and the chunk stream id it travels on, both
 * fixed at construction.
 */
package protocol;

import chunk.ChunkType;

/** The basic header of an RTMP chunk: its format type and chunk stream id. */
public final class ChunkBasicHeader {

    public final ChunkType chunkType;

    public final int chunkStreamId;

    public ChunkBasicHeader(ChunkType chunkType, int chunkStreamId) {
        this.chunkType = chunkType;
        this.chunkStreamId = chunkStreamId;
    }
}
