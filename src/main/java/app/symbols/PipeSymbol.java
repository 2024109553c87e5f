/*
 * Line symbol for a pipe between two points, styled by scale, a density-based stroke width and an
 * active or inactive colour.
 */
package app.symbols;

import android.content.Context;

import app.ColorResources;
import app.symbols.style.SymbolStyle;
import geo.model.GeoPoint;

public class PipeSymbol extends MapSymbol {
    private SymbolStyle style;
    private int pipeId;
    private GeoPoint startLocation;
    private GeoPoint endLocation;

    public PipeSymbol(int pipeId, GeoPoint startLocation, GeoPoint endLocation, Context context, double scale, boolean isActive) {
        // The start point doubles as the symbol's location.
        super("PipeSymbol", "", startLocation, context);
        this.pipeId = pipeId;
        this.startLocation = startLocation;
        this.endLocation = endLocation;
        style = new SymbolStyle();
        style.setScale(scale);

        // Five density-independent pixels, using integer division: 480 dpi gives 15 and 240 dpi
        // gives 7, since 7.5 is truncated.
        style.setStrokeWidth(5 * context.getResources().getDisplayMetrics().densityDpi / 160);
        // Colour is chosen once at construction and does not follow later activity changes.
        if (isActive) {
            style.setColor(getContext().getResources().getColor(ColorResources.PIPE_ACTIVE));
        } else {
            style.setColor(getContext().getResources().getColor(ColorResources.PIPE_INACTIVE));
        }

    }

    public GeoPoint getEndLocation() {
        return endLocation;
    }

    public GeoPoint getStartLocation() {
        return startLocation;
    }

    public SymbolStyle getStyle() {
        return style;
    }
}
