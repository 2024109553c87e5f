/*
 * Draws the frequency spectrum of the selected correlation as a chart, using the coherence
 * spectrum when one is stored and the plain spectrum otherwise. Every method calls loadCorrelation
 * first, which refreshes the entity from the database, so each chart update reads current values.
 * refreshChart picks the curve and fills the chart data. When both spectra exist and
 * MeasurementHelper.isSpecialCompany holds for the activity, the plain spectrum goes in as a
 * second series; otherwise that series is removed. createChartDrawable keeps one LegendRenderer
 * per correlation id and links it to the host activity when that activity is a FilterOverlay.
 */
package app.correlation.spectrum;

import android.graphics.Color;
import android.os.Bundle;

import app.chart.DataCurve;
import app.chart.render.FilterOverlay;
import app.chart.render.LegendRenderer;
import app.core.ProjectState;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.export.MeasurementHelper;
import app.res.ids.StringIds;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import eu.alvavan.common.android.model.db.Correlation;

public class SpectrumFragment extends AbstractDataFragment {
    /**
     * Dark green, used for the coherence series and for the added plain-spectrum series.
     */
    protected final int greenColor = Color.rgb(0, 150, 0);
    private LegendRenderer measurementSeries;

    private Correlation loadCorrelation() {
        SignalPairCorrelation selectedCorrelation = ProjectState.getInstance().getSelectedCorrelation();
        // Returns null when nothing is selected; every caller checks for null before using the
        // result.
        if (selectedCorrelation == null) return null;

        RuntimeExceptionDao<Correlation, Integer> correlationDao = ProjectState.getDatabase().getDb().getCorrelationDao();
        // The selected correlation is cast to the database entity so the DAO can reload its fields
        // in place.
        Correlation correlation = (Correlation) selectedCorrelation;
        correlationDao.refresh(correlation);
        return correlation;
    }


    @Override
    protected d.a.g.e createSeriesRenderer() {
        d.a.g.e style = super.createSeriesRenderer();

        Correlation correlation = loadCorrelation();
        // greenColor is applied only when a legend drawable already exists and the correlation has
        // a coherence spectrum; otherwise the style from the superclass is returned as is.
        if (measurementSeries != null && correlation != null
                && correlation.getCorrelationCoherenceSpectrum() != null) {
            style.m(greenColor);
        }

        return style;
    }

    /**
     * Prepares series for rendering
     */
    @Override
    public void refreshChart() {
        Correlation measurement = loadCorrelation();
        if (measurement != null) {
            // take the coherence spectrum if available, otherwise orig. spectrum
            DataCurve coherenceSpectrum = measurement.getCorrelationCoherenceSpectrum();
            DataCurve spectrum = measurement.getCorrelationSpectrum();

            DataCurve curve;
            // The title string follows the curve choice, so the chart is labelled coherence only
            // when the coherence curve is shown.
            if (coherenceSpectrum == null) {
                renderer.x(getResources().getString(StringIds.SPECTRUM));
                curve = spectrum;
            } else {
                renderer.x(getResources().getString(StringIds.COHERENCE));
                curve = coherenceSpectrum;
            }

            // If neither spectrum is stored, the method returns here without calling
            // super.refreshChart.
            if (curve == null) {
                return;
            }

            setData(curve);

            int max;
            int min;
            max = 6;
            min = 4;

            setDataWithTicks(curve, max, min);

            if (renderer.u0() > 1) {
                double startZoom = curve.getPosition(0);
                renderer.t1(startZoom, 1);
                renderer.r1(curve.getPosition(curve.getLength() - 1), 1);
            }

            // if 2 spectrums are available, display it separately

            if (coherenceSpectrum != null && MeasurementHelper.isSpecialCompany(getActivity())
                    && spectrum != null) {

                // display spectrum as 2. series
                if (dataset.f() < 2) {
                    d.a.f.d_2 series = new d.a.f.d_2(getResources().getString(StringIds.SPECTRUM), 1);
                    dataset.a(series);
                    renderer.a(super.createSeriesRenderer());
                    renderer.p(0).m(greenColor);
                }
                // The second series is cleared before filling, so repeated refreshes replace its
                // points instead of adding to them.
                d.a.f.d_2 series = dataset.e(1);
                series.d();
                fillChartData(spectrum, series);

            } else {
                // remove spectrum series if necessary

                if (dataset.f() >= 2) {
                    dataset.g(1);
                }
                if (renderer.q() >= 2) {
                    renderer.Q(renderer.p(1));
                }
                // Series 0 goes back to the default seriesColor once the second series is gone.
                renderer.p(0).m(seriesColor);
            }

        }
        super.refreshChart();
    }

    @Override
    public LegendRenderer createChartDrawable() {
        Correlation measurement = loadCorrelation();
        // A new drawable is built when none exists and an activity is attached, or when the cached
        // one belongs to a different correlation id; otherwise the cached one is returned, which
        // stays null while no correlation is selected.
        if (measurement != null && (getActivity() != null && measurementSeries == null ||
                measurementSeries != null && !measurementSeries.getCurveId().equals(measurement.getId()))) {
            measurementSeries = new LegendRenderer(getActivity(), measurement.getId());

            if (getActivity() instanceof FilterOverlay) {
                // Passes the activity to the drawable through setNext, so the activity's draw
                // method can paint the filter over the chart.
                measurementSeries.setNext((FilterOverlay) getActivity());
            }
        }

        return measurementSeries;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of the base class setup.
        setLegendVisible(true);

        super.onCreate(savedInstanceState);

        setIntegerTicks(0, 500, 100, 25);

        float xAxisMaxValue = 520;
        renderer.q1(xAxisMaxValue);
        renderer.w1("Hz");
        renderer.B1(0);


        Correlation measurement = loadCorrelation();
        // The initial title is coherence only when a legend drawable already exists and a
        // coherence spectrum is stored; refreshChart sets the title again on each refresh.
        if (measurementSeries != null && measurement != null
                && measurement.getCorrelationCoherenceSpectrum() != null) {
            renderer.x(getResources().getString(StringIds.COHERENCE));
        } else {
            renderer.x(getResources().getString(StringIds.SPECTRUM));
        }
    }

}
