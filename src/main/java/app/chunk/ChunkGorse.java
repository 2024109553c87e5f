/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to PowerLogRecord's chunk ID.
 */
package app.chunk;

public final class ChunkGorse implements ChunkType
{
    public static final ChunkGorse INSTANCE = new ChunkGorse();

    private ChunkGorse()
    {
    }
}
