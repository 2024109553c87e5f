/*
 * Drives the correlation filter activity on a correlation stored by EngineCorrelation. open()
 * selects the correlation in the project state and starts the activity with its id, as the result
 * screen does. The tests then read the fragments by container id. One test finds the histogram
 * peak. One drags the spectrum's filter band and waits for two refiltering passes, counted through
 * project listener progress events. One exports the signal pair and compares the WAV samples with
 * the generated ones.
 */
package app.correlation.spectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.core.ProjectListener;
import app.core.ProjectState;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.signal.io.wav.WavFileReader;
import eu.alvavan.common.android.model.db.FilterBand2;
import eu.alvavan.easyscan.AppReset;
import eu.alvavan.easyscan.EngineCorrelation;
import eu.alvavan.easyscan.R;
import eu.alvavan.easyscan.correlation.ESCorrelationFilterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The filter screen on a correlation that the engine stored: the curve, a band dragged by the
 * user and the WAV export of the signal pair.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterScreenTest {

    private SignalPairCorrelation<Date> correlation;
    private ESCorrelationFilterActivity activity;

    @After
    public void reset() {
        AppReset.clear();
    }

    /** Opens the filter screen on the stored correlation, as the result screen does. */
    private void open() throws InterruptedException {
        // The correlation is selected before the activity starts. setup() then takes the activity
        // through create, start and resume.
        correlation = EngineCorrelation.store(null);
        ProjectState.getInstance().selectCorrelation(correlation);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ESCorrelationFilterActivity.class)
                .putExtra("correlationId", (int) correlation.getId())
                .putExtra("correlationName", "C");
        activity = Robolectric.buildActivity(ESCorrelationFilterActivity.class, intent).setup().get();
    }

    private Fragment fragment(int container) {
        return activity.getFragmentManager().findFragmentById(container);
    }

    @Test
    public void showsTheCurveWithItsPeakAtTheLeak() throws InterruptedException {
        open();
        CorrelationHistogramFragment curve = (CorrelationHistogramFragment) fragment(R.id.measurement_container);
        assertTrue(curve.histogram.l() > 100);
        // Finds the index of the largest value. A later equal value does not replace it, so a tie
        // keeps the first index.
        int peak = 0;
        for (int i = 1; i < curve.histogram.l(); i++) {
            if (curve.histogram.valueAt(i) > curve.histogram.valueAt(peak)) peak = i;
        }
        // without a pipe the x axis is the distance from the midpoint between the loggers
        double fromMiddle = (correlation.getDistA() - correlation.getDistB()) / 2;
        // 0.5 is the allowed gap between the peak position and the expected one. For example,
        // distA 94 and distB 106 put the peak at −6.
        assertEquals(fromMiddle, curve.histogram.u(peak), 0.5);
    }

    private List<FilterBand2> activeBands() {
        List<FilterBand2> active = new ArrayList<>();
        // Reads every stored band and keeps only the active ones.
        for (FilterBand2 band : ProjectState.getDatabase().getDb().getFilterBand2Dao().queryForAll()) {
            if (band.isActive()) active.add(band);
        }
        return active;
    }

    private void touch(View view, int action, float x) {
        // Touches at the given x and at the view's vertical middle, with down time and event time
        // 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void aMovedBandIsStoredWithTheRefilteredCorrelation() throws InterruptedException {
        open();
        int[] progress = {0};
        ProjectState.getInstance().addListener(new ProjectListener() {
            // Each progress event counts one finished refiltering, so the waits below expect 1 and
            // then 2.
            public void onProgress(int id, int correlationId) { progress[0]++; }
            public void onStatus(int id, String status) { }
            public void onTaskFinished(int id) { }
            public void onScore(int id, int corrId, Double quality) { }
        });
        activity.findViewById(R.id.filter_manual_button).performClick();
        View chart = ((SpectrumFragment) fragment(R.id.spectrum_container)).chartView;
        // An off-screen bitmap of the chart's size to draw into. The chart is drawn before each
        // wait.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        EngineCorrelation.await("filtered with the default band", () -> progress[0] == 1);

        // the user drags the band to the left, past the left edge of the plot
        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f);
        touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth() / 4f);
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() / 4f);
        chart.draw(canvas);
        EngineCorrelation.await("filtered with the moved band", () -> progress[0] == 2);

        TextView shown = activity.findViewById(R.id.filter_band_text);
        List<FilterBand2> active = activeBands();
        assertEquals(1, active.size());
        // Both boundaries are cast to int before joining, so 120.7 and 900.2 would show as
        // '120-900 Hz'.
        assertEquals((int) active.get(0).getMinBoundary_Hz() + "-" + (int) active.get(0).getMaxBoundary_Hz() + " Hz",
                shown.getText().toString());
        // The drag left the band with a minimum below 130 Hz.
        assertTrue(active.get(0).getMinBoundary_Hz() < 130);
    }

    @Test
    public void theWavExportWritesBothSignals() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(R.id.save_correlation_with_option);
        String saved = ShadowToast.getTextOfLatestToast();
        // one stereo file a block: "..._B*.wav"
        File first = new File(saved.substring(saved.indexOf('/')).replace("*", "0"));
        WavFileReader wav = new WavFileReader(first);
        assertEquals(2, wav.getFormat().getChannels());
        double[][] frames = new double[2][8192];
        // All 8192 frames must be read. Channel 0 must hold the red samples and channel 1 the blue
        // ones, which are generated with EngineCorrelation.DELAY.
        assertEquals(8192, wav.getStream().read(frames));
        wav.close();
        int[] red = EngineCorrelation.samples(0, 0);
        int[] blue = EngineCorrelation.samples(EngineCorrelation.DELAY, 0);
        for (int i = 0; i < 8192; i++) {
            assertEquals(red[i], frames[0][i], 0);
            assertEquals(blue[i], frames[1][i], 0);
        }
        // A second block file, _B1, must also exist, so the export spans more than one block.
        assertTrue(new File(first.getPath().replace("_B0", "_B1")).exists());
    }
}
