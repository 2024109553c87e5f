/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to MessageLog's chunk ID.
 */
package app.chunk;

public final class ChunkBirch implements ChunkType
{
    public static final ChunkBirch INSTANCE = new ChunkBirch();

    private ChunkBirch()
    {
    }
}
