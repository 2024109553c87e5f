/*
 * Turns a MapSymbol into the mapsforge layer that draws it, chosen by OverlayType. One shared
 * instance is reached through getInstance. createLayer picks a private builder per type, and each
 * builder checks that the symbol has the class it needs, returning null when it does not, so
 * callers must handle a null layer. createPolyline handles PipeSymbols separately, producing a
 * two-point RouteLine.
 */
package app.map.overlay2;

import android.graphics.drawable.Drawable;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Polyline;

import app.mapsupport.GeoUtil;
import app.mapsupport.MapGraphics;
import app.mapsupport.OverlayType;
import app.symbols.DrawableSymbol;
import app.symbols.MapSymbol;
import app.symbols.PaintedSymbol;
import app.symbols.PipeSymbol;
import app.symbols.StarSymbol;
import app.symbols.TextSymbol;

public class LayerFactory {
    private LayerFactory() {
    }

    private Layer createPolygon(OverlayType type, MapSymbol symbol) {
        if (symbol instanceof StarSymbol) {
            StarSymbol ss = (StarSymbol)symbol;
            return new PolygonOverlay(AndroidGraphicFactory.INSTANCE, ss, type);
        }
        return null;
    }

    private Layer createMarker(OverlayType type, MapSymbol symbol) {
        if (symbol instanceof DrawableSymbol) {
            DrawableSymbol ds = (DrawableSymbol)symbol;
            Drawable dr = ds.getDrawable();
            // The drawable is converted to a mapsforge bitmap here; the marker's pixel offsets
            // come from the symbol.
            Bitmap bitmap = MapGraphics.toBitmap(dr);
            return new MarkerOverlay(bitmap, symbol.getXOffset(), symbol.getYOffset(), ds, type);
        }
        return null;
    }

    private Layer createCircle(OverlayType type, MapSymbol symbol) {
        if (symbol instanceof PaintedSymbol) {
            PaintedSymbol ps = (PaintedSymbol)symbol;
            return new CircleOverlay(AndroidGraphicFactory.INSTANCE, ps, type);
        }
        return null;
    }

    private Layer createLabel(OverlayType type, MapSymbol symbol) {
        if (symbol instanceof TextSymbol) {
            TextSymbol ts = (TextSymbol)symbol;
            // The label text is read from the symbol itself.
            return new HighlightedLabelLayer(ts.getText(), ts, type);
        }
        return null;
    }


    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static LayerFactory instance = new LayerFactory();

    public static LayerFactory getInstance() {
        return instance;
    }


    /**
     * type must not be null, since a switch on a null enum throws NullPointerException.
     * CORRELATION needs a StarSymbol, TEXT a TextSymbol and SELECTION a PaintedSymbol; any other
     * type needs a DrawableSymbol. A mismatched symbol yields null.
     */
    public Layer createLayer(OverlayType type, MapSymbol symbol) {
        switch (type) {
            case CORRELATION:
                return createPolygon(type, symbol);

            case TEXT:
                return createLabel(type, symbol);

            case SELECTION:
                return createCircle(type, symbol);

            default:
                return createMarker(type, symbol);
        }
    }

    public Layer createPolyline(OverlayType type, MapSymbol symbol) {
        if (symbol instanceof PipeSymbol) {
            PipeSymbol pipe = (PipeSymbol)symbol;
            LatLong start = GeoUtil.toLatLong(pipe.getStartLocation());
            LatLong end = GeoUtil.toLatLong(pipe.getEndLocation());
            Polyline p = new RouteLine(start, end, AndroidGraphicFactory.INSTANCE, pipe, type);
            // Start then end are appended, so the line is one segment from start to end; the
            // constructor keeps the endpoints only in its own fields.
            p.getLatLongs().add(start);
            p.getLatLongs().add(end);
            return p;
        }
        return null;
    }
}
