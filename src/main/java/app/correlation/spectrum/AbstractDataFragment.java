/*
 * A base fragment that copies a DataCurve into the histogram series and shows it in a cached chart
 * view. refreshChart refills the series, installs a new overlay from the subclass, and clears the
 * view's cache so the next draw renders the new points. onCreateView builds a plain or a clipped
 * view, chosen by useClippedView, so that flag must be set before the view is created.
 */
package app.correlation.spectrum;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.chart.DataCurve;
import app.chart.render.FilterOverlay;
import app.chart.view.ChartViewFactory;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

public abstract class AbstractDataFragment extends AbstractHistogramFragment {

	protected final float scaleFactor = 1.2f;
	protected DataCurve data;
	/**
	 * This is read only in onCreateView, so changing it afterwards leaves the existing view
	 * unchanged.
	 */
	protected boolean useClippedView = false;
	protected final int seriesColor = Color.rgb(0, 0, 150);
	protected boolean legendVisible = false;


	public abstract FilterOverlay createChartDrawable();

	@Override
	protected d.a.g.e createSeriesRenderer() {
		d.a.g.e r = new d.a.g.e();
		r.F(d.a.e.e.POINT);
		r.D(true);
		// The point size scales with screen density; for example, a density of 2 gives 2 × 1.2 =
		// 2.4 px.
		r.E(density * scaleFactor);
		r.m(seriesColor);
		return r;
	}

	@Override
	protected void refreshChart() {

		// Before onCreate and onCreateView have run, one of these is still null and the refresh
		// does nothing.
		if (histogram == null || chartView == null) {
			return;
		}

		histogram.d();

		// Without data, the overlay is removed and the cache is dropped, so the next draw shows
		// the chart without points.
		if (data == null) {
			chartView.setChartDrawable(null);
			chartView.clearCache();
			return;
		}

		fillChartData(data, histogram);

		// A new overlay is built on every refresh, so it always matches the data just filled in.
		FilterOverlay chartDrawable = createChartDrawable();
		chartView.setChartDrawable(chartDrawable);

		chartView.clearCache();
	}

	protected void fillChartData(DataCurve data, d.a.f.d_2 histogram) {
		// Points are added in curve index order as (position, value) pairs; an empty curve adds
		// none.
		for(int i = 0; i < data.getLength(); i++) {
			double pos = data.getPosition(i);
			double val = data.getValue(i);
			histogram.a(pos, val);
		}
	}

	//---------- SETTERS ----------

	public void setData(DataCurve data) {
		this.data = data;
	}

	public void setUseClippedView(boolean flag) {
		this.useClippedView = flag;
	}

	public void setLegendVisible(boolean visible) {
		this.legendVisible = visible;
	}

	public void setDataWithTicks(DataCurve data, int majorDiv, int minorDiv) {
		// A null curve leaves the current ticks as they are; otherwise the axis runs from the
		// first to the last stored position.
		if (data == null) return;

		double minPos = data.getPosition(0);
		double maxPos = data.getPosition(data.getLength() - 1);

		setNumericTicks(minPos, maxPos, majorDiv, minorDiv);
	}

	//---------- LifeCycle ----------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The values are in dp. super.onCreate has already set density, which applyMargins needs
		// for the pixel conversion.
		int[] margins = {5, 10, 7, 10};
		applyMargins(margins);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(LayoutIds.chartFragment, container, false);

		// The chart type is fixed here, once per created view.
		if (!useClippedView) {
			chartView = ChartViewFactory.createPlainChart(getActivity(), dataset, renderer);
		} else {
			chartView = ChartViewFactory.createClippedChart(getActivity(), dataset, renderer, d.a.e.b_2.a_2.DEFAULT);
		}
		LinearLayout layout = (LinearLayout) v.findViewById(ViewIds.chartContainer);
		layout.addView(chartView, new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		return v;
	}



}
