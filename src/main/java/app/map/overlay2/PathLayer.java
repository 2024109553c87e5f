/*
 * Draws an open polyline through a list of geographic points, projecting every point to canvas
 * pixels on each draw. Points live in a copy-on-write list that callers can change through
 * getPoints or replace through setPoints. draw reads only lat and lon, ignoring each point's
 * visible flag and index. When shaderShift is set, the paint's bitmap shader is shifted by the
 * view's top-left pixel before drawing.
 */
package app.map.overlay2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Path;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.layer.Layer;

import geo.model.GeoLocation;

public class PathLayer extends Layer {

    private final GraphicFactory graphicFactory;
    private final boolean shaderShift;
    private List<GeoPoint> points = new CopyOnWriteArrayList<>();
    private Paint paint;


    /**
     * Equality compares lat and lon exactly against any GeoLocation; visible and index play no
     * part.
     */
    public static class GeoPoint implements GeoLocation {
        public final double lat, lon;
        public boolean visible;
        public int index = 0;

        public GeoPoint(double lat, double lon, boolean visible, int index) {
            this.lat = lat;
            this.lon = lon;
            this.visible = visible;
            this.index = index;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof GeoLocation)) {
                return false;
            }
            GeoLocation other = (GeoLocation)o;
            return this.lat == other.getLat() && this.lon == other.getLon();
        }

        @Override
        public int hashCode() {
            // Points that are equal by lat and lon get equal hashes; e.g. lat 1.5, lon 2.25 gives
            // 3.75 * 1e6 = 3750000. Different points with the same lat + lon sum collide.
            return (int) ((this.lat + this.lon) * 1e6);
        }

        @Override
        public double getLat() {
            return lat;
        }

        @Override
        public double getLon() {
            return lon;
        }
    }

    public PathLayer(Paint paint, GraphicFactory graphicFactory) {
        this(paint, graphicFactory, false);
    }

    public PathLayer(Paint paint, GraphicFactory graphicFactory, boolean shaderShift) {
        super();
        this.shaderShift = shaderShift;
        this.paint = paint;
        this.graphicFactory = graphicFactory;
    }

    public List<GeoPoint> getPoints() {
        return points;
    }

    /**
     * The given list is stored as is, so later changes to it show on the next draw.
     */
    public void setPoints(List<GeoPoint> points) {
        this.points = points;
    }

    @Override
    public synchronized void draw(BoundingBox boundingBox, byte zoomLevel, org.mapsforge.core.graphics.Canvas canvas, Point topLeftPoint) {
        // There is nothing to draw without points or a paint. A single point yields a path with
        // only moveTo, so no segment appears.
        if (this.points.isEmpty() || paint == null) {
            return;
        }

        Iterator<GeoPoint> iterator = this.points.iterator();
        if (!iterator.hasNext()) {
            return;
        }

        // draw the polyline to the Canvas
        GeoPoint previous = iterator.next();
        // mapSize is the world's full pixel width at this zoom; subtracting the top-left turns
        // world pixels into canvas pixels.
        long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
        float x = (float) (MercatorProjection.longitudeToPixelX(previous.lon, mapSize) - topLeftPoint.x);
        float y = (float) (MercatorProjection.latitudeToPixelY(previous.lat, mapSize) - topLeftPoint.y);

        Path path = this.graphicFactory.createPath();
        path.moveTo(x, y);

        while (iterator.hasNext()) {
            GeoPoint current = iterator.next();

            // get the pixel coordinates of the current point
            x = (float) (MercatorProjection.longitudeToPixelX(current.lon, mapSize) - topLeftPoint.x);
            y = (float) (MercatorProjection.latitudeToPixelY(current.lat, mapSize) - topLeftPoint.y);

            path.lineTo(x, y);
        }

        if (this.shaderShift) {
            this.paint.setBitmapShaderShift(topLeftPoint);
        }

        canvas.drawPath(path, this.paint);
    }
}
