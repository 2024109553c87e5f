/*
 * Base symbol exposing a BasicSymbolStyle through getStyle, built only through the protected
 * constructor.
 */
package app.symbols;

import app.symbols.style.BasicSymbolStyle;

public class PaintedSymbol extends MapSymbol {

    private BasicSymbolStyle style;

    public BasicSymbolStyle getStyle() {
        return style;
    }

    protected PaintedSymbol() {
        super(null, null, null, null);
    }
}
