/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to CellStatusRecord's chunk ID.
 */
package app.chunk;

public final class ChunkHazel implements ChunkType
{
    public static final ChunkHazel INSTANCE = new ChunkHazel();

    private ChunkHazel()
    {
    }
}
