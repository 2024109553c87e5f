/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to NeighborRecord's chunk ID.
 */
package app.chunk;

public final class ChunkEbony implements ChunkType
{
    public static final ChunkEbony INSTANCE = new ChunkEbony();

    private ChunkEbony()
    {
    }
}
