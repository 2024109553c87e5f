/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to DayRecord's chunk ID.
 */
package app.chunk;

public final class ChunkQuince implements ChunkType
{
    public static final ChunkQuince INSTANCE = new ChunkQuince();

    private ChunkQuince()
    {
    }
}
