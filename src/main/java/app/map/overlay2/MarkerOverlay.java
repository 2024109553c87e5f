/*
 * A mapsforge Marker that draws a DrawableSymbol's bitmap at the symbol's location and keeps the
 * symbol for later lookup. refresh re-reads the location and drawable after the symbol changes,
 * and onTap forwards hits to an optional LayerListener.
 */
package app.map.overlay2;

import android.graphics.drawable.Drawable;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;

import app.map.gesture.listener.LayerListener;
import app.mapsupport.GeoUtil;
import app.mapsupport.OverlayType;
import app.symbols.DrawableSymbol;

public class MarkerOverlay extends Marker implements TypedOverlay {
    private LayerListener listener;
    private OverlayType type = null;
    private DrawableSymbol item = null;

    public MarkerOverlay(Bitmap bitmap, int xOffset, int yOffset, DrawableSymbol item, OverlayType type) {
        super(GeoUtil.toLatLong(item.getLocation()), bitmap, xOffset, yOffset);
        this.item = item;
        this.type = type;
    }


    @Override
    public OverlayType getType() {
        return type;
    }

    public DrawableSymbol getItem() {
        return item;
    }

    /**
     * Position and bitmap are both rebuilt from the symbol's current state, then a redraw is
     * requested so the change shows.
     */
    public void refresh() {
        this.setLatLong(GeoUtil.toLatLong(this.item.getLocation()));
        if (this.item instanceof DrawableSymbol) {
            Drawable drawable = this.item.getDrawable();
            this.setBitmap(AndroidGraphicFactory.convertToBitmap(drawable));
        }
        requestRedraw();
    }

    public void setListener(LayerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        if (this.contains(layerXY, tapXY)) {
            if (listener != null) {
                listener.onLayerChanged(this);
                return true;
            }
        }
        return false;
    }

}
