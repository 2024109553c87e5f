/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to RepeaterDayRecord's chunk ID.
 */
package app.chunk;

public final class ChunkFir implements ChunkType
{
    public static final ChunkFir INSTANCE = new ChunkFir();

    private ChunkFir()
    {
    }
}
