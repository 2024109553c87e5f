package app.chunk;

/**
 * Marker registered in ChunkRegistry under AreaRecord's chunk ID; use INSTANCE.
 */
public final class ChunkVine implements ChunkType
{
    public static final ChunkVine INSTANCE = new ChunkVine();

    private ChunkVine()
    {
    }
}
