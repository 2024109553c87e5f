/*
 * Serializes an "OT" chunk as its entries in list order with no count, passing each one through a
 * ChunkWriter to writeItem. A null or empty list writes nothing.
 */
package app.chunk.records;

import app.chunk.Chunk;

import c.a.a.h.b.annotations.TypeName;
import app.chunk.io.ChunkBuffer;
import app.axis.AxisType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

@TypeName("OT")
public class ItemListRecord<DT, TI> extends Chunk<DT, TI> {
    private static Logger logger = LoggerFactory.getLogger(ItemListRecord.class);

    /**
     * This is an inner, non-static class, so every ListItem belongs to an enclosing ItemListRecord
     * instance.
     */
    public class ListItem {
    }

    public List<ItemListRecord<DT, TI>.ListItem> entries;

    // writing a single item is unsupported and always throws a NullPointerException
    static void writeItem(ChunkBuffer writer, ItemListRecord.ListItem item) {
        throw null;
    }

    @Override
    public void readChunk(ChunkBuffer writer, AxisType<?, DT, TI> t) {
        if(this.entries!=null) {
            this.entries.forEach(new ChunkWriter(writer));
        }
    }

}
