package app.chunk;

/**
 * Marker registered in ChunkRegistry under CellConfigRecord's chunk ID; use INSTANCE.
 */
public final class ChunkTeak implements ChunkType
{
    public static final ChunkTeak INSTANCE = new ChunkTeak();

    private ChunkTeak()
    {
    }
}
