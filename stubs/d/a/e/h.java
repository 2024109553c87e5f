// Stand-in for the XY chart base of the charting library imported as d.a.* (not served here):
// holds a dataset and its renderer settings, lays out the plot rectangle inside the margins and
// draws background, axes, tick labels, titles and each series plainly on a Canvas; the subclass
// draws the points of one series.
package d.a.e;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.TreeMap;

public abstract class h extends a_2 {

    private final d.a.f.c_2 dataset;
    private final d.a.g.d_2 renderer;
    private final Rect plot = new Rect();

    public h(d.a.f.c_2 dataset, d.a.g.d_2 renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** The dataset. */
    public d.a.f.c_2 C() {
        return dataset;
    }

    /** The renderer settings. */
    public d.a.g.d_2 F() {
        return renderer;
    }

    /** The plot rectangle of the last draw, in pixels (empty before the first draw). */
    public Rect G() {
        return plot;
    }

    /**
     * The range of the data of the series on a scale: min x, max x, min y, max y. Used for each
     * bound that the renderer leaves unset.
     */
    public double[] B(int scale) {
        double[] range = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (d.a.f.d_2 series : dataset.d()) {
            if (series.scaleNumber() != scale) {
                continue;
            }
            for (int i = 0; i < series.l(); i++) {
                range[0] = Math.min(range[0], series.u(i));
                range[1] = Math.max(range[1], series.u(i));
                range[2] = Math.min(range[2], series.valueAt(i));
                range[3] = Math.max(range[3], series.valueAt(i));
            }
        }
        if (range[0] > range[1]) {
            return new double[] {0, 1, 0, 1};
        }
        return range;
    }

    /** The shown range of a scale: the renderer's bound where set, else the data range. */
    private double[] shownRange(int scale) {
        double[] range = B(scale);
        if (renderer.g1(scale)) range[0] = renderer.y0(scale);
        if (renderer.e1(scale)) range[1] = renderer.w0(scale);
        if (renderer.h1(scale)) range[2] = renderer.L0(scale);
        if (renderer.f1(scale)) range[3] = renderer.K0(scale);
        return range;
    }

    private float toX(double value, double[] range) {
        return (float) ((value - range[0]) * plot.width() / (range[1] - range[0]) + plot.left);
    }

    private float toY(double value, double[] range) {
        return (float) ((range[3] - value) * plot.height() / (range[3] - range[2]) + plot.top);
    }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = renderer.margins();
        plot.set(x + margins[1], y + margins[0], x + width - margins[3], y + height - margins[2]);
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, plot.top, paint);
        canvas.drawRect(x, plot.bottom, x + width, y + height, paint);
        canvas.drawRect(x, plot.top, plot.left, plot.bottom, paint);
        canvas.drawRect(plot.right, plot.top, x + width, plot.bottom, paint);
        double[] range = shownRange(0);
        drawAxes(canvas, range, paint);

        canvas.save();
        canvas.clipRect(plot);
        for (int i = 0; i < dataset.f() && i < renderer.q(); i++) {
            d.a.f.d_2 series = dataset.e(i);
            double[] seriesRange = shownRange(series.scaleNumber());
            float[] points = new float[series.l() * 2];
            for (int k = 0; k < series.l(); k++) {
                points[2 * k] = toX(series.u(k), seriesRange);
                points[2 * k + 1] = toY(series.valueAt(k), seriesRange);
            }
            d.a.g.c_2 style = renderer.p(i);
            paint.setStrokeWidth(style instanceof d.a.g.e ? ((d.a.g.e) style).y() : 1);
            drawSeries(canvas, points, series, style, paint);
        }
        canvas.restore();
    }

    private void drawAxes(Canvas canvas, double[] range, Paint paint) {
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);

        paint.setTextSize(renderer.getLabelsTextSize());
        float tick = paint.getTextSize() / 3;
        DecimalFormat format = new DecimalFormat("0.##");
        Map<Double, String> xLabels = new TreeMap<>(renderer.xTextLabels());
        for (int i = 0; i <= renderer.xLabels() && renderer.xLabels() > 0; i++) {
            double value = range[0] + (range[1] - range[0]) * i / renderer.xLabels();
            xLabels.put(value, format.format(value));
        }
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : xLabels.entrySet()) {
            float px = toX(label.getKey(), range);
            if (px < plot.left || px > plot.right) {
                continue;
            }
            canvas.drawLine(px, plot.bottom, px, plot.bottom + (label.getValue().isEmpty() ? tick : 2 * tick), paint);
            canvas.drawText(label.getValue(), px, plot.bottom + 2 * tick + paint.getTextSize(), paint);
        }
        int yLabels = renderer.yLabels();
        paint.setColor(renderer.getYLabelsColor(0));
        Paint.Align align = renderer.getYLabelsAlign();
        paint.setTextAlign(align);
        float labelX = align == Paint.Align.RIGHT ? plot.left - 2 * tick : plot.left + 2 * tick;
        for (int i = 0; i <= yLabels && yLabels > 0; i++) {
            double value = range[2] + (range[3] - range[2]) * i / yLabels;
            float py = toY(value, range);
            canvas.drawLine(plot.left - tick, py, plot.left, py, paint);
            canvas.drawText(format.format(value), labelX, py + paint.getTextSize() / 3, paint);
        }
        paint.setTextSize(renderer.getAxisTitleTextSize());
        paint.setColor(renderer.getLabelsColor());
        if (renderer.xTitle() != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(renderer.xTitle(), plot.right, plot.bottom + 2 * tick + 2 * paint.getTextSize(), paint);
        }
        if (renderer.chartTitle() != null) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(renderer.chartTitle(), plot.centerX(), plot.top + paint.getTextSize(), paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /** Draws one series, its points given as pixel pairs x0, y0, x1, y1... */
    protected abstract void drawSeries(Canvas canvas, float[] points, d.a.f.d_2 series, d.a.g.c_2 style, Paint paint);

    /** Draws a dot at each point, as wide as the line width, filled or outlined. */
    protected void drawPoints(Canvas canvas, float[] points, d.a.f.d_2 series, d.a.g.c_2 style, Paint paint) {
        boolean fill = style instanceof d.a.g.e && ((d.a.g.e) style).isFillPoints();
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        float radius = Math.max(1, paint.getStrokeWidth());
        for (int i = 0; i + 1 < points.length; i += 2) {
            paint.setColor(style.colorFor(series.valueAt(i / 2)));
            canvas.drawCircle(points[i], points[i + 1], radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
