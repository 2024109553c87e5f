package app.chunk;

/**
 * Marker registered in ChunkRegistry under EventRecord's chunk ID; use INSTANCE.
 */
public final class ChunkYew implements ChunkType
{
    public static final ChunkYew INSTANCE = new ChunkYew();

    private ChunkYew()
    {
    }
}
