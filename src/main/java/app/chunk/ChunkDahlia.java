/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to OutputRecord's chunk ID.
 */
package app.chunk;

public final class ChunkDahlia implements ChunkType
{
    public static final ChunkDahlia INSTANCE = new ChunkDahlia();

    private ChunkDahlia()
    {
    }
}
