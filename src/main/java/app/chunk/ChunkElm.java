/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to ExtendedHistogramRecord's chunk ID.
 */
package app.chunk;

public final class ChunkElm implements ChunkType
{
    public static final ChunkElm INSTANCE = new ChunkElm();

    private ChunkElm()
    {
    }
}
