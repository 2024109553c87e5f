// Stand-in for the bar chart of the charting library imported as d.a.* (not served here): draws
// each point of a series as a vertical bar from the plot floor up to its value (or as dots, for
// the point style).
package d.a.e;

import android.graphics.Canvas;
import android.graphics.Paint;

public class b_2 extends h {

    /** How the bars of several series stand together; only side by side is known. */
    public enum a_2 {
        DEFAULT
    }

    public b_2(d.a.f.c_2 dataset, d.a.g.d_2 renderer, a_2 type) {
        super(dataset, renderer);
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] points, d.a.f.d_2 series, d.a.g.c_2 style, Paint paint) {
        if (style instanceof d.a.g.e && ((d.a.g.e) style).pointStyle() == e.POINT) {
            drawPoints(canvas, points, series, style, paint);
            return;
        }
        float floor = G().bottom;
        for (int i = 0; i + 1 < points.length; i += 2) {
            paint.setColor(style.colorFor(series.valueAt(i / 2)));
            canvas.drawLine(points[i], floor, points[i], points[i + 1], paint);
        }
    }
}
