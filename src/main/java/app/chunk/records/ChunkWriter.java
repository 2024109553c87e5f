/*
 * Adapts a ChunkBuffer to Consumer so that ItemListRecord can pass its entries to forEach. Each
 * accepted object is cast to ListItem, which throws ClassCastException for any other type, and is
 * handed to ItemListRecord.writeItem.
 */
package app.chunk.records;

import app.chunk.io.ChunkBuffer;

import java.util.function.Consumer;

public final class ChunkWriter implements Consumer {
    public final ChunkBuffer writer;

    public ChunkWriter(ChunkBuffer writer) {
        this.writer = writer;
    }

    @Override
    public final void accept(Object t) {
            ItemListRecord.ListItem item = (ItemListRecord.ListItem) t;

            ItemListRecord.writeItem(writer, item);
    }

}
