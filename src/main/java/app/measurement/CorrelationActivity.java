/*
 * Shows one correlation, hosting a histogram fragment, the spectrum chart and the filter controls
 * in three containers. onCreate reads the correlation id and name from intent extras, loads the
 * correlation from the store, refreshes it from the database and builds a FilterController for it.
 * The filter fragment reports mode changes through onFilterTypeChanged; the activity keeps the
 * mode and refreshes the spectrum. The spectrum's legend then calls back draw, and touches go to
 * the controller with that same mode. While resumed the activity is registered with ProjectState,
 * and any progress report redraws the spectrum.
 */
package app.measurement;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.audio.WavExporter;
import app.chart.render.FilterOverlay;
import app.core.ProjectListener;
import app.core.ProjectState;
import app.correlation.spectrum.FilterFragment;
import app.correlation.spectrum.CorrelationHistogramFragment;
import app.correlation.spectrum.SpectrumFragment;
import app.filter.controller.CoordinateMapper;
import app.filter.controller.FilterController;
import app.filter.controller.FilterListener;
import app.filter.controller.CorrelationFilters;
import app.res.ids.LayoutIds;
import app.res.ids.MenuIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.ui.base.BaseActivity;

import eu.alvavan.common.android.model.db.Correlation;

import melbetix.spectrum.FilterMode;

import app.stats.Span;

public class CorrelationActivity extends BaseActivity
        implements ProjectListener, FilterListener, FilterOverlay {

    /**
     * Stays 0 when the intent carries no extras.
     */
    private int correlationId;
    protected String correlationName;

    private FilterFragment filterFragment;
    private SpectrumFragment spectrumFragment;
    private FragmentManager fragmentManager;
    private CorrelationHistogramFragment measurementFragment;

    private FilterController presenter;
    /**
     * Null until the filter fragment reports a mode, which it does from its onResume.
     */
    private FilterMode filterType;
    /**
     * Created from the first draw context and reused for all later draws.
     */
    private CoordinateMapper chartRenderer;

    /**
     * The three fragments are created once per activity instance and attached in onCreate through
     * addFragments.
     */
    public CorrelationActivity() {
        fragmentManager = getSupportFragmentManager();
        measurementFragment = new CorrelationHistogramFragment();
        filterFragment = new FilterFragment();
        spectrumFragment = new SpectrumFragment();
    }

    private void addFragments() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(ViewIds.MEASUREMENT_CONTAINER, measurementFragment);
        fragmentTransaction.add(ViewIds.SPECTRUM_CONTAINER, spectrumFragment);
        fragmentTransaction.add(ViewIds.FILTER_CONTAINER, filterFragment);
        // commit schedules the transaction, so the fragments' views do not exist yet when onCreate
        // returns.
        fragmentTransaction.commit();
    }


    @Override
    public void draw(Canvas canvas, d.a.e.a_2 context) {
        if (chartRenderer == null) {
            chartRenderer = new CoordinateMapper((d.a.e.h) context);
        }
        // Uses the mode last reported by the filter fragment, so the overlay matches the selected
        // button.
        presenter.applyFilterType(filterType, canvas, chartRenderer);
    }

    @Override
    public void onFilterTypeChanged(FilterMode mode) {
        this.filterType = mode;
        refreshSpectrum();
    }

    @Override
    public void onBandChanged(Span span) {
        // isVisible is false until the fragment's view is attached and shown, so band updates that
        // arrive earlier are dropped.
        if (filterFragment.isVisible()) {
            filterFragment.updateLabels(span);
        }
    }

    @Override
    public void onTouch(MotionEvent event, View v) {
        presenter.onTouch(event, v, filterType);
    }

    public void refreshSpectrum() {
        // Skips the refresh while the spectrum fragment is not visible, for example before its
        // view exists.
        if (spectrumFragment.isVisible()) {
            spectrumFragment.refreshChart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        setContentView(LayoutIds.CORRELATION);

        String correlationString = getResources().getString(StringIds.CORRELATION);
        // A generic title is set first and replaced by the correlation name when the intent
        // supplies one.
        setActionBarTitle(correlationString);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            correlationId = extras.getInt("correlationId");
            correlationName = extras.getString("correlationName");
            if (correlationName != null) {
                setActionBarTitle(correlationName);
            }
        }

        Correlation correlation = (Correlation)
                ProjectState.getInstance().getMeasurementStore().getCorrelationById(correlationId);
        ProjectState.getDatabase().getDb().getCorrelationDao().refresh(correlation);
        presenter = new FilterController(this, correlation);

        // Must run before addFragments, because the filter fragment reads this flag when it
        // creates its view and when it picks its default mode.
        filterFragment.setPassBandEnabled(CorrelationFilters.isUsable(correlationId));

        addFragments();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(MenuIds.MAIN, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == ViewIds.SAVE_CORRELATION_WITH_OPTION) {
            // Both save options export the selected correlation and differ only in the boolean
            // passed to exportSignalPair; the toast shows the returned value.
            Toast.makeText(this, "Correlation saved in " + WavExporter.exportSignalPair(
                    ProjectState.getInstance().getSelectedCorrelation(), true), Toast.LENGTH_LONG).show();
        }
        if (id == ViewIds.SAVE_CORRELATION_WITHOUT_OPTION) {
            Toast.makeText(this, "Correlation saved in " + WavExporter.exportSignalPair(
                    ProjectState.getInstance().getSelectedCorrelation(), false), Toast.LENGTH_LONG).show();
        }

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Every item, including the ones handled above, is passed on to the superclass as well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopped here and paired with the listener removal below, so no refreshes run while the
        // screen is in the background.
        presenter.stopRefreshTimer();

        ProjectState.getInstance().removeListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registration matches the removal in onPause, so progress callbacks arrive only while
        // resumed.
        ProjectState.getInstance().addListener(this);
    }

    @Override
    public void onProgress(int id, int percent) {
        // Every progress report redraws the spectrum, whatever id it carries.
        refreshSpectrum();
    }

    @Override
    public void onStatus(int id, String status) {
    }

    @Override
    public void onTaskFinished(int deploymentId) {
    }

    @Override
    public void onScore(int id, int ratingPct, Double quality) {
    }

}
