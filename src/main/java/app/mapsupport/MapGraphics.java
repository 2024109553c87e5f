/*
 * Bridges Android graphics and mapsforge: it turns a Drawable into a mapsforge Bitmap, builds
 * Paint objects from a colour, width and style, and converts a mapsforge BoundingBox into the
 * app's GeoBounds.
 */
package app.mapsupport;

import android.graphics.drawable.Drawable;

import geo.model.GeoBounds;
import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

public class MapGraphics {
    public static Bitmap toBitmap(Drawable d) {
        Bitmap b = AndroidGraphicFactory.convertToBitmap(d);
        // mapsforge bitmaps are reference-counted; the extra count is the caller's, who must
        // decrement it when done so the bitmap can be recycled.
        b.incrementRefCount();
        return b;
    }

    public static Paint createPaint(int color, int strokeWidth, Style style) {
        Paint p = AndroidGraphicFactory.INSTANCE.createPaint();
        p.setColor(color);
        p.setStrokeWidth(strokeWidth);
        p.setStyle(style);
        return p;
    }

    public static GeoBounds toGeoBounds(BoundingBox b) {
        // Argument order is min latitude, min longitude, max latitude, max longitude.
        return new GeoBounds(b.minLatitude, b.minLongitude, b.maxLatitude, b.maxLongitude);
    }
}
