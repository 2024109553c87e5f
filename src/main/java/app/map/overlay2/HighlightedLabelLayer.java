/*
 * Draws a label on a translucent white band. draw paints a thick horizontal line across the text's
 * span, then lets LabelLayer draw the text, so the text lands on top of the band.
 */
package app.map.overlay2;

import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

import app.mapsupport.MapGraphics;
import app.mapsupport.OverlayType;
import app.symbols.TextSymbol;

public class HighlightedLabelLayer extends LabelLayer {
    /**
     * The colour has alpha 170 of 255 with full red, green and blue, so the band is white and
     * partly see-through.
     */
    private final Paint backgroundPaint = MapGraphics.createPaint(AndroidGraphicFactory.INSTANCE.createColor(170,255,255,255), 0, Style.FILL);

    public HighlightedLabelLayer(String text, TextSymbol textSymbol, OverlayType type) {
        super(text, textSymbol, type);

        // The stroke width is the text height plus 3 pixels per 160 dpi, e.g. 6 extra pixels at
        // 320 dpi, so the band overhangs the glyphs.
        float height = textSymbol.getDensityDpi() * 3.0f / 160.0f;
        this.backgroundPaint.setStrokeWidth(textPaint.getTextHeight("00") + height);
    }

    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        if (getPosition() == null || getText() == null) {
            return;
        }
        int[] coordinates = computePixelPosition(zoomLevel, topLeftPoint);
        int y = coordinates[1];
        int x = coordinates[0];

        // LabelLayer's y is the text baseline; moving up half a text height centres the band's
        // stroke on the glyphs.
        y -= textPaint.getTextHeight("00")/2;

        canvas.drawLine(x, y, x + textPaint.getTextWidth(text), y, backgroundPaint);

        // This runs last so the text is painted over the band.
        super.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
    }

}
