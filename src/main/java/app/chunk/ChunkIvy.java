/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to PositionRecord's chunk ID.
 */
package app.chunk;

public final class ChunkIvy implements ChunkType
{
    public static final ChunkIvy INSTANCE = new ChunkIvy();

    private ChunkIvy()
    {
    }
}
