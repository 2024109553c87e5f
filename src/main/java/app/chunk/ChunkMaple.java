/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to TimeRecord's chunk ID.
 */
package app.chunk;

public final class ChunkMaple implements ChunkType
{
    public static final ChunkMaple INSTANCE = new ChunkMaple();

    private ChunkMaple()
    {
    }
}
