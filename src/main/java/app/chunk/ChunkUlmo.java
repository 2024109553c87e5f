package app.chunk;

/**
 * Marker registered in ChunkRegistry under RepeaterRecord's chunk ID; use INSTANCE.
 */
public final class ChunkUlmo implements ChunkType
{
    public static final ChunkUlmo INSTANCE = new ChunkUlmo();

    private ChunkUlmo()
    {
    }
}
