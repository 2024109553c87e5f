/*
 * Base symbol exposing a SymbolStyle through getStyle, built only through the protected
 * constructor.
 */
package app.symbols;

import app.symbols.style.SymbolStyle;

public class StyledSymbol extends MapSymbol {

    private SymbolStyle style;

    public SymbolStyle getStyle() {
        return style;
    }

    protected StyledSymbol() {
        super(null, null, null, null);
    }
}
