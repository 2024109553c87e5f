/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to ProjectRecord's chunk ID.
 */
package app.chunk;

public final class ChunkAspen implements ChunkType
{
    public static final ChunkAspen INSTANCE = new ChunkAspen();

    private ChunkAspen()
    {
    }
}
