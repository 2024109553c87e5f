package app.chunk;

/**
 * Marker registered in ChunkRegistry under SampleRecord's chunk ID; use INSTANCE.
 */
public final class ChunkJuniper implements ChunkType
{
    public static final ChunkJuniper INSTANCE = new ChunkJuniper();

    private ChunkJuniper()
    {
    }
}
