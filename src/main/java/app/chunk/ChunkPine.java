/*
 * Single-instance ChunkType marker; ChunkRegistry's later AnalogSampleRecord registration replaces
 * it.
 */
package app.chunk;

public final class ChunkPine implements ChunkType
{
    public static final ChunkPine INSTANCE = new ChunkPine();

    private ChunkPine()
    {
    }
}
