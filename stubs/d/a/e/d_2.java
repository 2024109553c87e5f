// Stand-in for the line chart of the charting library imported as d.a.* (not served here): draws
// each series as a polyline through its points (or as dots, for the point style).
package d.a.e;

import android.graphics.Canvas;
import android.graphics.Paint;

public class d_2 extends h {

    public d_2(d.a.f.c_2 dataset, d.a.g.d_2 renderer) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] points, d.a.f.d_2 series, d.a.g.c_2 style, Paint paint) {
        if (style instanceof d.a.g.e && ((d.a.g.e) style).pointStyle() == e.POINT) {
            drawPoints(canvas, points, series, style, paint);
            return;
        }
        for (int i = 2; i + 1 < points.length; i += 2) {
            paint.setColor(style.colorFor(series.valueAt(i / 2)));
            canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], paint);
        }
    }
}
