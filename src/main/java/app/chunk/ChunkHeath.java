/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to SettingsRecord's chunk ID.
 */
package app.chunk;

public final class ChunkHeath implements ChunkType
{
    public static final ChunkHeath INSTANCE = new ChunkHeath();

    private ChunkHeath()
    {
    }
}
