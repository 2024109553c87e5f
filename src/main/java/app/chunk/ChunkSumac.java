package app.chunk;

/**
 * Marker registered in ChunkRegistry under ItemListRecord's chunk ID; use INSTANCE.
 */
public final class ChunkSumac implements ChunkType
{
    public static final ChunkSumac INSTANCE = new ChunkSumac();

    private ChunkSumac()
    {
    }
}
