/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to DayValuesRecord's chunk ID.
 */
package app.chunk;

public final class ChunkLarch implements ChunkType
{
    public static final ChunkLarch INSTANCE = new ChunkLarch();

    private ChunkLarch()
    {
    }
}
