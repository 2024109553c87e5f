/*
 * Draws a bold black text label at a fixed geographic point, projecting it to canvas pixels on
 * each draw. computePixelPosition sets the label's pixel anchor, and HighlightedLabelLayer also
 * uses it, so both layers place text the same way. Text size and shifts scale with the symbol's
 * density, using 160 dpi as the base.
 */
package app.map.overlay2;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.FontFamily;
import org.mapsforge.core.graphics.FontStyle;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;

import app.mapsupport.GeoUtil;
import app.mapsupport.MapGraphics;
import app.mapsupport.OverlayType;
import app.symbols.MapSymbol;
import app.symbols.TextSymbol;

public class LabelLayer extends Layer implements TypedOverlay {

    private LatLong position;
    protected String text;
    protected MapSymbol item;
    private OverlayType type;

    protected final Paint textPaint = MapGraphics.createPaint(AndroidGraphicFactory.INSTANCE.createColor(Color.BLACK), 0, Style.FILL);


    public LabelLayer(String text, TextSymbol textSymbol, OverlayType type) {
        this.position = GeoUtil.toLatLong(textSymbol.getLocation());
        this.text = text;
        this.item = textSymbol;
        this.type = type;

        // This uses integer arithmetic: at 240 dpi the size is 13 * 240 / 160 = 19, with the
        // fraction dropped.
        this.textPaint.setTextSize(13 * textSymbol.getDensityDpi()/160);
        this.textPaint.setTypeface(FontFamily.DEFAULT, FontStyle.BOLD);
    }

    @Override
    public OverlayType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns {x, y} in canvas pixels. The position is projected with Mercator at this zoom, minus
     * the view's top-left. x is then centred on the text and shifted right by 22 pixels, and y up
     * by 12 pixels, per 160 dpi. Example at 160 dpi, text 40 pixels wide, projected at (100, 200):
     * x = 100 - 20 + 22 = 102, y = 188. displayModel must already be set.
     */
    public int[] computePixelPosition(byte zoomLevel, org.mapsforge.core.model.Point topLeftPoint) {
        long mapSize = MercatorProjection.getMapSize(zoomLevel, displayModel.getTileSize());
        int x = (int) (MercatorProjection.longitudeToPixelX(position.longitude, mapSize) - topLeftPoint.x);
        int y = (int) (MercatorProjection.latitudeToPixelY(position.latitude, mapSize) - topLeftPoint.y);
        int yshift = 12 * item.getDensityDpi()/160;
        int xshift = 22 * item.getDensityDpi() / 160;
        return new int[] {x - textPaint.getTextWidth(this.text)/2 + xshift, y - yshift};
    }


    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        // Returning early also keeps computePixelPosition from running with a null position or
        // null text.
        if (position == null || text == null) {
            return;
        }

        int[] coordinates =  computePixelPosition(zoomLevel, topLeftPoint);
        int x = coordinates[0];
        int y = coordinates[1];
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public LatLong getPosition() {
        return position;
    }

}
