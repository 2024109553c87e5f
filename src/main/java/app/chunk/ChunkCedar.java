/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to TableRecord's chunk ID.
 */
package app.chunk;

public final class ChunkCedar implements ChunkType
{
    public static final ChunkCedar INSTANCE = new ChunkCedar();

    private ChunkCedar()
    {
    }
}
