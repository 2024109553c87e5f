/*
 * Draws the name of each plot series stacked from the top right corner of the plot bounds, each in
 * its trace's color with a short sample line to its left. Overlays can be chained through setNext:
 * draw paints the legend first and then hands the same canvas and context to the next overlay, and
 * touch events are passed straight on. curveId is only stored and returned; drawing does not use
 * it.
 */
package app.chart.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import app.chart.view.PlotBoundsProvider;
import app.dialogs.LabelPainter;
import app.dialogs.LabelPainter.HorizontalAlign;
import app.dialogs.LabelPainter.VerticalAlign;
import d.a.e.a_2;
import d.a.e.h;
import d.a.f.d_2;

/**
 * A filter overlay which draws legends on a plot.
 *
 */
public class LegendRenderer extends AbstractPlotRenderer {

  /**
   * the overlay, which will be drawn after this overlay
   */
  private FilterOverlay next;
  /**
   * Its size is fixed at 16 * density in the constructor, so width measurements and drawn text use
   * the same scale.
   */
  private final Paint textPaint = new Paint();
  private final LabelPainter textRenderer;
  private Integer curveId;

  public LegendRenderer(Context context, Integer curveId) {
    textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
    textPaint.setAntiAlias(true);
    textRenderer = new LabelPainter(context);
    this.curveId = curveId;
  }

  @Override
  public void onTouch(MotionEvent event, View origin) {
    if (next != null) {
      next.onTouch(event, origin);
    }
  }

  /**
   * Draws the legend to the upper right corner of the plot.
   *
   * @param context plot context by which to draw
   */
  private void drawLegend(Canvas canvas, a_2 context) {
    // Contexts that are not h get no legend, though draw still forwards them to the next overlay.
    if (! (context instanceof h)) {
      return;
    }
    h plot = (h) context;

    textRenderer.setCanvas(canvas);

    // Get the plotting area bounds
    Rect bounds = ((PlotBoundsProvider) context).getBounds();

    // Find the longest legend text
    float maxWidth = 0;
    d.a.f.c_2 seriesSet = plot.C();
    for (d_2 series : seriesSet.d()) {
      Rect textBounds = new Rect();
      textPaint.getTextBounds(series.t(), 0, series.t().length(), textBounds);
      if (textBounds.width() > maxWidth) {
        maxWidth = textBounds.width();
      }
    }
    // Aligns the widest name's right edge with bounds.right; names of 80 and 120 pixels on a right
    // edge of 500 both start at 380.
    float legendLeft = bounds.right - maxWidth;
    float legendTop = bounds.top;

    int traceIndex = 0;
    for (d_2 series : seriesSet.d()) {
      // Set stroke width if the style provides one
      d.a.g.c_2 style = plot.F().p(traceIndex);
      // Stroke width changes only for styles of type d.a.g.e, so any other trace keeps the width
      // set by an earlier one.
      if (style instanceof d.a.g.e) {
        textPaint.setStrokeWidth(((d.a.g.e) style).y());
      }
      textPaint.setColor(style.d());
      textRenderer
          .drawText(series.t(), legendLeft, legendTop, VerticalAlign.TOP, HorizontalAlign.LEFT, 16,
              textPaint);
      // The sample line sits at 65% of the text height, ending 6 * density left of the text and
      // running 20 * density long.
      float mid = legendTop + textRenderer.getTextBounds().height() * .65f;
      float end = legendLeft - textRenderer.getDensity() * 6;
      canvas.drawLine(end - textRenderer.getDensity() * 20, mid, end, mid, textPaint);
      // Each row moves down by 1.2 times the height of the text just drawn.
      legendTop += textRenderer.getTextBounds().height() * 1.2;
      traceIndex++;
    }
  }

  @Override
  public void draw(Canvas canvas, a_2 context) {
    super.draw(canvas, context);

    drawLegend(canvas, context);
    // Drawn after the legend, so the next overlay paints on top of it.
    if (next != null) {
      next.draw(canvas, context);
    }
  }

  public void setNext(FilterOverlay next) {
    this.next = next;
  }

  public Integer getCurveId() {
    return curveId;
  }
}
