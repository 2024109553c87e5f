/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to IntArrayRecord's chunk ID.
 */
package app.chunk;

public final class ChunkIris implements ChunkType
{
    public static final ChunkIris INSTANCE = new ChunkIris();

    private ChunkIris()
    {
    }
}
