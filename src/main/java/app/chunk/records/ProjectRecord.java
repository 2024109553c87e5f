/*
 * Serializes a "PR" chunk as the project number followed by the project string; toString appends
 * the project name to the base description.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

import java.io.IOException;

/**
 *
 * class code "PR"
 */
@TypeName("PR")
public class ProjectRecord<DT, TI> extends Chunk<DT, TI> {
    public int projectNo;
    public String project;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) throws IOException {
        writer.writeByteInt(projectNo);
        writer.writeString(project);
    }

    @Override
    public String toString() {
        return super.toString()+" project: "+this.project;
    }
}
