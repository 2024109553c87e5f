package app.chunk;

/**
 * Marker registered in ChunkRegistry under CrcRecord's chunk ID; use INSTANCE.
 */
public final class ChunkRowan implements ChunkType
{
    public static final ChunkRowan INSTANCE = new ChunkRowan();

    private ChunkRowan()
    {
    }
}
