/*
 * Map symbol showing a text string with an anti-aliased black text style.
 */
package app.symbols;

import android.content.Context;
import android.graphics.Color;

import app.symbols.style.TextStyle;
import geo.model.GeoPoint;

public class TextSymbol extends MapSymbol {
    private String text;
    private TextStyle textStyle = null;

    public TextSymbol(String text, GeoPoint location, Context context, double scale) {
        // String concatenation turns a null text into the label "null", while the text field stays
        // null.
        super("TextSymbol", ""+text, location, context);
        this.text = text;
        textStyle = new TextStyle();
        textStyle.setScale(scale);
        textStyle.setStrokeWidth(2);
        textStyle.setPaintColor(Color.BLACK);
        textStyle.setAntiAlias(true);
    }

    public String getText() {
        return text;
    }
}
