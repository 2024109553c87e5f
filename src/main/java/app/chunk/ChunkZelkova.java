package app.chunk;

/**
 * Marker registered in ChunkRegistry under PairRecord's chunk ID; use INSTANCE.
 */
public final class ChunkZelkova implements ChunkType
{
    public static final ChunkZelkova INSTANCE = new ChunkZelkova();

    private ChunkZelkova()
    {
    }
}
