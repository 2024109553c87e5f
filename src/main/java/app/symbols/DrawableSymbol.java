/*
 * Map symbol drawn from an Android drawable resource, loaded through the symbol's Context when the
 * symbol is built and again whenever the resource is changed.
 */
package app.symbols;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.symbols.style.SymbolStyle;
import geo.model.GeoPoint;

public class DrawableSymbol extends MapSymbol {
    private Drawable drawable;
    private SymbolStyle style;

    /**
     * The drawable is loaded inside the constructor, so context must be non-null and resourceId
     * valid; the label is always empty.
     */
    public DrawableSymbol(String name, GeoPoint location, Context context, double scale, int resourceId) {
        super(name, "", location, context);
        style = new SymbolStyle();
        style.setScale(scale);
        drawable = loadDrawable(resourceId);
    }

    private Drawable loadDrawable(int resourceId) {
        return getContext().getResources().getDrawable(resourceId);
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Replaces the drawable by reloading from resources; the style and location stay as they are.
     */
    public void setDrawableResource(int resourceId) {
        this.drawable = loadDrawable(resourceId);
    }
}
