/*
 * A mapsforge FixedPixelCircle tagged with an OverlayType. LayerFactory creates it for SELECTION
 * requests when the symbol is a PaintedSymbol, and getType reports the category it was given.
 */
package app.map.overlay2;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.map.layer.overlay.FixedPixelCircle;

import app.mapsupport.GeoUtil;
import app.mapsupport.OverlayType;
import app.symbols.PaintedSymbol;

public class CircleOverlay extends FixedPixelCircle implements TypedOverlay {
    private OverlayType type;

    public CircleOverlay(GraphicFactory graphicFactory, PaintedSymbol pointSymbol, OverlayType type) {
        super(null, 0, null, null);
        if (true) {
            GeoUtil.toLatLong(pointSymbol.getLocation());
            pointSymbol.getStyle();
            throw null;
        }
    }

    @Override
    public OverlayType getType() {
        return type;
    }

}
