/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to ValueListRecord's chunk ID.
 */
package app.chunk;

public final class ChunkCypress implements ChunkType
{
    public static final ChunkCypress INSTANCE = new ChunkCypress();

    private ChunkCypress()
    {
    }
}
