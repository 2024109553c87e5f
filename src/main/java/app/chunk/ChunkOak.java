/*
 * Single-instance ChunkType marker, mapped in ChunkRegistry to RepeaterDeployRecord's chunk ID.
 */
package app.chunk;

public final class ChunkOak implements ChunkType
{
    public static final ChunkOak INSTANCE = new ChunkOak();


    private ChunkOak()
    {
    }
}
