/*
 * Converts between chart values and screen pixels with a linear map over the plot bounds. Axis
 * limits are read from the wrapped chart object. Where a matching chart flag is false, the limit
 * comes from the array returned by chart.B(dim) instead. The chart must also be a
 * PlotBoundsProvider, or the casts throw ClassCastException.
 */
package app.filter.controller;

import android.graphics.Rect;

import app.chart.view.PlotBoundsProvider;

import d.a.e.h;

public class CoordinateMapper {

	private h chart;

	public CoordinateMapper(h chart) {
		this.chart = chart;
	}

	public float[] toPixels(double[] values) {
		float[] result = new float[2];
		double[] projectedValues = toPixelPoints(values, 0);
		result[0] = (float) projectedValues[0];
		result[1] = (float) projectedValues[1];
		return result;
	}

	public double getXMin() {
		return chart.F().v0();
	}

	public double getXMax() {
		return chart.F().x0();
	}

	public double getYMax(int dim) {
		double log_ymax = chart.F().K0(dim);
		double[] ex = chart.B(dim);
		if (!chart.F().f1(dim))
			log_ymax = ex[3];
		return log_ymax;
	}

	public double getYMin(int dim) {
		double log_ymin = chart.F().L0(dim);
		double[] ex = chart.B(dim);
		if (!chart.F().h1(dim))
			log_ymin = ex[2];
		return log_ymin;
	}

	public double pixelToValue(double x, int dim) {
		double log_xmin = chart.F().y0(dim);
		double log_xmax = chart.F().w0(dim);
		double[] ex = chart.B(dim);
		if (!chart.F().g1(dim))
			log_xmin = ex[0];
		if (!chart.F().e1(dim))
			log_xmax = ex[1];
		Rect bounds = ((PlotBoundsProvider)chart).getBounds();
		// Inverse of valueToPixelX: with left 100, width 400 and limits 0 to 2000, pixel 300 maps
		// to 200 * 2000 / 400 = 1000.
		double vx = (x-bounds.left)*(log_xmax-log_xmin)/bounds.width()+log_xmin;
		return vx;
	}

	public double[] toPixelPoints(double[] val, int dim) {
		return new double[] { valueToPixelX(val[0], dim),valueToPixelY(val[1], dim) };
	}

	public double valueToPixelX(double x, int dim) {
		double log_xmin = chart.F().y0(dim);
		double log_xmax = chart.F().w0(dim);
		double[] ex = chart.B(dim);
		if (!chart.F().g1(dim))
			log_xmin = ex[0];
		if (!chart.F().e1(dim))
			log_xmax = ex[1];
		Rect bounds = ((PlotBoundsProvider)chart).getBounds();
		double vx = (x-log_xmin)*bounds.width()/(log_xmax-log_xmin)+bounds.left;
		return vx;
	}

	public double valueToPixelY(double y, int dim) {
		double log_ymin = this.getYMin(dim);
        double log_ymax = this.getYMax(dim);
		Rect bounds = ((PlotBoundsProvider)chart).getBounds();
		// The y axis is flipped: the maximum lands on bounds.top and the minimum on the bottom
		// edge.
		double vy = (log_ymax-y)*bounds.height()/(log_ymax-log_ymin)+bounds.top;
		return vy;
	}

}
