/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to UnitRecord's chunk ID.
 */
package app.chunk;

public final class ChunkNettle implements ChunkType
{
    public static final ChunkNettle INSTANCE = new ChunkNettle();

    private ChunkNettle()
    {
    }
}
