/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to ByteArrayRecord's chunk ID.
 */
package app.chunk;

public final class ChunkAlder implements ChunkType
{
    public static final ChunkAlder INSTANCE = new ChunkAlder();

    private ChunkAlder()
    {
    }
}
