/*
 * Converts data coordinates to pixel positions inside the plot's bounds for overlays drawn on it.
 * draw stores the plot context, cast to h, in a shared field that every conversion reads, so
 * subclasses call super.draw before converting. X runs left to right from bounds.left; Y is
 * flipped so larger values land nearer bounds.top.
 */
package app.chart.render;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.chart.view.PlotBoundsProvider;
import d.a.e.a_2;
import d.a.e.h;

/**
 * Utility for plot renderers.
 *
 */
public abstract class AbstractPlotRenderer implements FilterOverlay {

  /**
   * Set by the latest draw call and null before the first one.
   */
  protected h plot;

  @Override
  public void draw(Canvas canvas, a_2 plotContext) {
    plot = (h) plotContext;
  }


  protected float[] toPixelPoint(double[] point) {
    // Map coordinates to pixel values
    double[] mappedPoints = toPixelPair(point, 0);
    // Put coordinates in more convenient datatype
    float[] pixelPoint = new float[2];
    pixelPoint[0] = (float) mappedPoints[0];
    pixelPoint[1] = (float) mappedPoints[1];
    return pixelPoint;
  }

  protected double[] toPixelPair(double[] point, int traceId) {
    return new double[] {toPixelX(point[0], traceId), toPixelY(point[1], traceId)};
  }

  protected double toPixelX(double value, int traceId) {
    double lowerExtentX = plot.F().y0(traceId);
    double upperExtentX = plot.F().w0(traceId);
    double[] traceExtents = plot.B(traceId);
    // Each bound falls back to plot.B(traceId) when its flag is false: elements 0 and 1 back X,
    // elements 2 and 3 back Y.
    if (! plot.F().g1(traceId)) {
      lowerExtentX = traceExtents[0];
    }
    if (! plot.F().e1(traceId)) {
      upperExtentX = traceExtents[1];
    }
    Rect bounds = ((PlotBoundsProvider) plot).getBounds();
    // With lower 0, upper 10, width 200 and left 20, value 5 maps to 5 * 200 / 10 + 20 = 120.
    return (value - lowerExtentX) * bounds.width() / (upperExtentX - lowerExtentX) + bounds.left;
  }

  protected double toPixelY(double value, int traceId) {
    double lowerExtentY = plot.F().L0(traceId);
    double upperExtentY = plot.F().K0(traceId);
    double[] traceExtents = plot.B(traceId);
    if (! plot.F().h1(traceId)) {
      lowerExtentY = traceExtents[2];
    }
    if (! plot.F().f1(traceId)) {
      upperExtentY = traceExtents[3];
    }
    Rect bounds = ((PlotBoundsProvider) plot).getBounds();
    // Measured down from the upper bound: with lower 0, upper 10, height 100 and top 10, value 2
    // maps to (10 - 2) * 100 / 10 + 10 = 90.
    return (upperExtentY - value) * bounds.height() / (upperExtentY - lowerExtentY) + bounds.top;
  }
}
