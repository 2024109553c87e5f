/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to LoggerInfoRecord's chunk ID.
 */
package app.chunk;

public final class ChunkFig implements ChunkType
{
    public static final ChunkFig INSTANCE = new ChunkFig();

    private ChunkFig()
    {
    }
}
