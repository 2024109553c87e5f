/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to CalibrationRecord's chunk ID.
 */
package app.chunk;

public final class ChunkBeech implements ChunkType
{
    public static final ChunkBeech INSTANCE = new ChunkBeech();

    private ChunkBeech()
    {
    }
}
