package app.chunk;

/**
 * Marker registered in ChunkRegistry under AnalogSampleRecord's chunk ID (after ChunkPine, so it replaces it there); use INSTANCE.
 */
public final class ChunkJuniper implements ChunkType
{
    public static final ChunkJuniper INSTANCE = new ChunkJuniper();

    private ChunkJuniper()
    {
    }
}
