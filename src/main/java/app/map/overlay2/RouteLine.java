/*
 * A mapsforge Polyline drawn with a stroke paint built from a PipeSymbol's colour and stroke
 * width, tagged with an OverlayType. LayerFactory fills its point list with the same start and end
 * it passes to the constructor.
 */
package app.map.overlay2;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Polyline;

import app.mapsupport.MapGraphics;
import app.mapsupport.OverlayType;
import app.symbols.PipeSymbol;

public class RouteLine extends Polyline implements TypedOverlay {
    private OverlayType type;
    private LatLong start, end;

    public RouteLine(LatLong start, LatLong end, GraphicFactory graphicFactory, PipeSymbol pipe, OverlayType type) {
        super(MapGraphics.createPaint(pipe.getStyle().getColor(), pipe.getStyle().getStrokeWidth(), Style.STROKE),
                graphicFactory);
        this.type = type;
        this.start = start;
        this.end = end;
    }

    @Override
    public OverlayType getType() {
        return type;
    }
}
