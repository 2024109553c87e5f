/*
 * Indexed symbol with an optional index; hasIndex reports whether it is set.
 */
package app.symbols;

public class NullableIndexedSymbol extends IndexedSymbol {
    private Integer optionalIndex;

    public boolean hasIndex() {
        return optionalIndex != null;
    }
}
