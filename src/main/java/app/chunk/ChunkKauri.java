/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to AntennaDeployRecord's chunk ID.
 */
package app.chunk;

public final class ChunkKauri implements ChunkType
{
    public static final ChunkKauri INSTANCE = new ChunkKauri();

    private ChunkKauri()
    {
    }
}
