/*
 * Serializes an "SP" chunk as the area number followed by the area string, read through getArea.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;

import java.io.IOException;

/**
 *
 * class code "SP"
 */
@TypeName("SP")
public class AreaRecord<DT, TI> extends Chunk<DT, TI> {
    public int areaNo;
    private String area;

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) throws IOException {
        writer.writeByteInt(areaNo);
        writer.writeString(getArea());
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        // "default" in any letter case is stored as "Default". Every other string, and null, is
        // stored unchanged.
        this.area = "Default".equalsIgnoreCase(area)?"Default":area;
    }

    @Override
    public String toString() {
        return super.toString()+" area: "+this.getArea();
    }
}
