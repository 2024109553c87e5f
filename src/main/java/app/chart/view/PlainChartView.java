package app.chart.view;

import android.graphics.Rect;

/**
 * A simple XY chart view.
 */
public class PlainChartView extends d.a.e.d_2 implements PlotBoundsProvider {

	/**
     * Builds a new plain chart view.
     * @param dataset the XY series data set
     * @param renderer the series renderer
     */
    public PlainChartView(d.a.f.c_2 dataset, d.a.g.d_2 renderer) {
        super(dataset, renderer);
    }

    /**
     * Plot bounds come from the base chart, as in ClippedChartView, so both views can serve as
     * PlotBoundsProvider.
     */
    @Override
    public Rect getBounds() {
    	return G();
	}

}
