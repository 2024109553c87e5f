/*
 * Base map symbol holding name, label, location, pixel offsets, Context and screen density.
 */
package app.symbols;

import android.content.Context;

import app.stats.Point2;
import geo.model.GeoPoint;

public class MapSymbol {
    private String name;
    private String label;
    private GeoPoint location;
    private int xOffset=0;
    private int yOffset=0;
    private Context context;
    private int densityDpi;

    public MapSymbol(String name, String label, GeoPoint location, Context context) {
        this.name = name;
        this.label = label;
        this.location = location;
        this.context = context;
        // The density is read once here, so a null context throws and later density changes are
        // not picked up.
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Multiplies the point in place by densityDpi and returns the same object; at 320 dpi, (5,0)
     * becomes (1600,0).
     */
    public Point2 scale(Point2 p) {
        p.x = p.x * densityDpi;
        p.y = p.y * densityDpi;
        return p;
    }

    public Context getContext() {
        return context;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public void setLocation(GeoPoint location) {
        this.location = location;
    }
}
