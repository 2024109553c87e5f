package app.chunk;

/**
 * Marker registered in ChunkRegistry under HistogramRecord's chunk ID; use INSTANCE.
 */
public final class ChunkWillow implements ChunkType
{
    public static final ChunkWillow INSTANCE = new ChunkWillow();

    private ChunkWillow()
    {
    }
}
