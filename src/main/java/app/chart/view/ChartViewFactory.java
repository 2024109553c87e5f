package app.chart.view;

import android.content.Context;

/**
 * A utility class for creating different chart views with
 * given data set and renderer.
 */
public class ChartViewFactory {

    /**
     * Verifies if the dataset and renderer are not null and have the same
     * number of series.
     * @param dataset the XY series data set
     * @param renderer the XY series renderer
     */
    private static void checkDatasetAndRenderer(d.a.f.c_2 dataset, d.a.g.d_2 renderer) {
        // Checked before any view is built, so a mismatch throws here and no chart is created.
        if (dataset == null || renderer == null || dataset.f() != renderer.q()) {
            throw new IllegalArgumentException(
                    "Dataset and renderer should be not null and should have the same number of series");
        }
    }

    /**
     * Creates a clipped chart view.
     * @param context the View context
     * @param dataset the XY series data set
     * @param renderer the XY series renderer
     * @param plotRegion passed on to the chart
     * @return the new clipped chart view
     */
    public static final CachedChartView createClippedChart(Context context, d.a.f.c_2 dataset,
                                                          d.a.g.d_2 renderer, d.a.e.b_2.a_2 plotRegion) {
        checkDatasetAndRenderer(dataset, renderer);
        ClippedChartView chart = new ClippedChartView(dataset, renderer, plotRegion);
        // Both factories wrap the chart in CachedChartView. It is rendered once into a bitmap and
        // reused until clearCache is called.
        return new CachedChartView(context, chart);
    }

    /**
     * Creates a plain chart view.
     * @param context the View context
     * @param dataset the XY series data set
     * @param renderer the XY series renderer
     * @return the new plain chart view
     */
    public static final CachedChartView createPlainChart(Context context, d.a.f.c_2 dataset,
                                           d.a.g.d_2 renderer) {
        checkDatasetAndRenderer(dataset, renderer);
        PlainChartView chart = new PlainChartView(dataset, renderer);
        return new CachedChartView(context, chart);
    }
}
