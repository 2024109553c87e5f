package app.symbols.style;

/**
 * Style class for basic painted symbols.
 */
public class BasicSymbolStyle extends SymbolStyle {
}
