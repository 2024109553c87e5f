/*
 * A clipped chart type that reports the inherited G() result as its bounds.
 */
package app.chart.view;

import android.graphics.Rect;

public class ClippedChartView extends d.a.e.b_2 implements PlotBoundsProvider {

	public ClippedChartView(d.a.f.c_2 dataset, d.a.g.d_2 renderer, d.a.e.b_2.a_2 plotRegion) {
		super(dataset, renderer, plotRegion);
	}

	@Override
	public Rect getBounds() {
		return G();
	}
}
