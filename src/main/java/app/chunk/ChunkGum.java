/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to AlphaRecord's chunk ID.
 */
package app.chunk;

public final class ChunkGum implements ChunkType
{
    public static final ChunkGum INSTANCE = new ChunkGum();

    private ChunkGum()
    {
    }
}
