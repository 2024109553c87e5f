/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to AlphaDayRecord's chunk ID.
 */
package app.chunk;

public final class ChunkDogwood implements ChunkType
{
    public static final ChunkDogwood INSTANCE = new ChunkDogwood();

    private ChunkDogwood()
    {
    }
}
