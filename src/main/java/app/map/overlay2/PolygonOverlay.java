/*
 * Draws a star-like shape at a fixed geographic anchor as a filled and outlined polygon. The
 * constructor builds fill and stroke paints from the symbol's style and precomputes the shape's
 * vertex offsets, rotated and scaled once by the style's rotation and scale. Each draw projects
 * only the anchor to canvas pixels and walks the offsets from there, so the shape keeps the same
 * pixel size at every zoom level.
 */
package app.map.overlay2;

import java.util.List;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.overlay.Polygon;

import app.map.gesture.listener.LayerListener;
import app.mapsupport.GeoUtil;
import app.mapsupport.MapGraphics;
import app.mapsupport.OverlayType;
import app.stats.Geometry;
import app.stats.Point2;
import app.symbols.MapSymbol;
import app.symbols.StarSymbol;

public class PolygonOverlay extends Polygon implements TypedOverlay {
    private final GraphicFactory graphicFactory;
    private final boolean selected;
    private LatLong position;
    private MapSymbol item;
    private List<Point2> points = null;
    private LayerListener listener;
    private OverlayType type;

    public PolygonOverlay(GraphicFactory factory, StarSymbol symbol, OverlayType type) {
        // Both paints use the style's stroke width; the fill takes the main colour and the stroke
        // takes the stroke colour.
        super(MapGraphics.createPaint(symbol.getStyle().getColor(), symbol.getStyle().getStrokeWidth(), Style.FILL),
        MapGraphics.createPaint(symbol.getStyle().getStrokeColor(), symbol.getStyle().getStrokeWidth(), Style.STROKE), factory);
        this.graphicFactory = factory;
        selected = false;

        position = GeoUtil.toLatLong(symbol.getLocation());
        item = symbol;
        this.type = type;
        // The offsets are computed once here, so style values read later on the symbol do not
        // change the drawn shape.
        points = Geometry.rotateAndScale(symbol.getShape(), symbol.getStyle().getRotation(), symbol.getStyle().getScale());
    }

    @Override
    public OverlayType getType() {
        return type;
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte drawZoomLevel, org.mapsforge.core.graphics.Canvas canvas, Point topLeftPoint) {
        Path path = this.graphicFactory.createPath();
        long mapSize = MercatorProjection.getMapSize(drawZoomLevel, displayModel.getTileSize());

        float x = (float) (MercatorProjection.longitudeToPixelX(position.longitude, mapSize) - topLeftPoint.x);
        float y = (float) (MercatorProjection.latitudeToPixelY(position.latitude, mapSize) - topLeftPoint.y);
        path.moveTo(x, y);
        // shape points are pixel offsets relative to the previous vertex
        for (Point2 point : points) {
           // Example: an anchor at (100, 50) with offsets (10, 0) then (0, 10) gives vertices
           // (110, 50) and (110, 60).
           x += point.x;
           y += point.y;
           path.lineTo(x, y);
        }
        // The stroke is drawn first, so the fill is painted over it.
        if (this.getPaintStroke() != null) {
            canvas.drawPath(path, this.getPaintStroke());
        }
        if (this.getPaintFill() != null) {
            canvas.drawPath(path, this.getPaintFill());
        }
    }

    @Override
    public LatLong getPosition() {
        return position;
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        if (listener != null) {
            listener.onLayerChanged(this);
            return true;
        }
        return false;
    }

}
