/*
 * Holds one cached value as its key, formatted string, runtime class and change state, and
 * rebuilds the value from the string through ValueConverter when asked.
 */
package app.cache.store;

import app.cache.convert.ValueConverter;

import java.io.Serializable;

public class CacheEntry implements Serializable {
    String key;
    String serializedValue;
    Class<?> valueType;
    CacheEntry.EntryState state;

    <X> CacheEntry(String key, X value) {
        this.key = key;
        this.serializedValue = ValueConverter.formatValue(value);
        // The runtime class is what later picks the parser. State is left null here, and
        // CacheStore.put sets it right after construction.
        this.valueType = value.getClass();
    }

    CacheEntry(String key, String ss, Class<?> c, CacheEntry.EntryState entryState) {
        this.key = key;
        this.serializedValue = ss;
        this.valueType = c;
        this.state = entryState;
    }


    public String getKey() {
        return this.key;
    }

    public String getSerializedValue() {
        return this.serializedValue;
    }

    public CacheEntry.EntryState getState() {
        return this.state;
    }

    public <X> X getValue() {
        // Parses again on every call, so a Date comes back as a new object each time.
        return (X) ValueConverter.parseValue(this.serializedValue, this.valueType);
    }

    public Class<?> getValueType() {
        return this.valueType;
    }

    public enum EntryState {
        CLEAN,
        NEW,
        DIRTY,
        DELETED
    }
}
