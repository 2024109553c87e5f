/*
 * Drawable symbol carrying an integer index, read through getIndex.
 */
package app.symbols;

public class IndexedSymbol extends DrawableSymbol {
    private int index;

    public int getIndex() {
        return index;
    }

    protected IndexedSymbol() {
        super(null, null, null, 0.0, 0);
    }
}
