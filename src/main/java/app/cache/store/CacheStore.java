/*
 * Keeps cache entries in a HashMap by key and marks each one as new, changed or deleted, so the
 * changed entries can be picked out later. Iteration follows the HashMap and has no defined order.
 */
package app.cache.store;

import app.cache.convert.ValueConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CacheStore implements Serializable, Iterable<CacheEntry> {
    Map<String, CacheEntry> entries;

    public CacheStore() {
        this.entries = new HashMap<String, CacheEntry>();
    }

    public <X> X getValue(String key) {
        CacheEntry entry = this.entries.get(key);
        // The state is not checked here, so an entry flagged DELETED still returns its value until
        // it is replaced.
        return entry != null && entry.serializedValue != null ? (X) ValueConverter.parseValue(entry.serializedValue, entry.valueType) : null;
    }

    public CacheEntry getEntry(String key) {
        return this.entries.get(key);
    }

    public List<CacheEntry> getAllEntries() {
        List<CacheEntry> list = new ArrayList<CacheEntry>();
        // Copies into a new list, so removing items from the result leaves the store unchanged.
        for (CacheEntry entry : this) {
            list.add(entry);
        }
        return list;
    }

    public void markDeleted(String key) {
        CacheEntry cacheEntry = this.entries.get(key);
        if (cacheEntry != null) {
            cacheEntry.state = CacheEntry.EntryState.DELETED;
        }
    }

    public <X> void put(String key, X value) {
        CacheEntry cacheEntry = new CacheEntry(key, value);
        // The state is decided before the map write. A key already present, even one flagged
        // DELETED, becomes DIRTY, and a key seen for the first time becomes NEW.
        cacheEntry.state = this.entries.containsKey(key) ? CacheEntry.EntryState.DIRTY : CacheEntry.EntryState.NEW;
        this.entries.put(key, cacheEntry);
    }

    void addEntry(CacheEntry entry) {
        // Keeps the entry's own state, unlike put.
        this.entries.put(entry.key, entry);
    }

    @Override
    public Iterator<CacheEntry> iterator() {
        return this.entries.values().iterator();
    }
}
