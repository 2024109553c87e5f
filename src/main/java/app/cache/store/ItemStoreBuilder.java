/*
 * Collects items through addAll. On build, each item goes through the subclass's toEntry, and the
 * resulting entries go into a fresh CacheStore with the states they were given. A later item whose
 * key was already seen replaces the earlier entry.
 */
package app.cache.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ItemStoreBuilder<T> {
    private List<T> items;

    public ItemStoreBuilder() {
        this.items = new ArrayList<T>();
    }

    public CacheStore build() {
        CacheStore store = new CacheStore();
        for (T item : this.items) {
            CacheEntry entry = this.toEntry(item);
            store.addEntry(entry);
        }
        return store;
    }

    protected abstract CacheEntry toEntry(T type);

    protected CacheEntry newEntry(String s, String ss, Class<?> c, CacheEntry.EntryState entryState) {
        return new CacheEntry(s, ss, c, entryState);
    }

    public ItemStoreBuilder<T> addAll(Collection<T> objects) {
        this.items.addAll(objects);
        return this;
    }
}
