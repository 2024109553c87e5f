package app.chunk;

/**
 * Marker for the chunk type values registered in {@link ChunkRegistry}.
 */
public interface ChunkType
{
}
