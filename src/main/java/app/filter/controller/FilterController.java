/*
 * Owns the filter bands drawn over one correlation's spectrum and turns band edits into filtering
 * runs. The constructor reloads both deployments and signals, configures and synchronously runs
 * the base correlation, and picks pipe paths and preset filters. On each drawing pass,
 * applyFilterType builds or reuses the FilterBandView list for the manual or auto mode and draws
 * it. Touches reach those views through onTouch, and the views call back onViewPressed,
 * onViewMoved and onViewReleased. Released ranges are stacked, and a 400 ms timer submits the
 * newest as a CorrelationRunnable on the thread pool, whose result returns through onResult.
 */
package app.filter.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.filter.correlation.CorrelationInput;
import app.filter.correlation.CorrelationListener;
import app.filter.correlation.CorrelationRunnable;
import app.filter.correlation.CorrelationSettings;
import app.filter.correlation.CorrelationTask;
import acoustic.path.AttenuationConfig;
import acoustic.path.PathFinder;
import acoustic.path.PipePathUtils;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.filter.SpectrumFilter;
import app.schedule.ScheduleProvider;
import app.schedule.source.GridSource;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeSegment2;
import melbetix.spectrum.FilterMode;
import app.core.ProjectState;
import app.leak.calc.PipeSettings;
import app.leak.calc.PrefUtils;
import app.chart.render.FilterBandView;
import app.chart.ArrayDataCurve;
import app.stats.Span;
import c.a.a.g.j.window.KaiserWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.FilterBand2;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FilterController implements CorrelationListener {
	protected Logger log = LoggerFactory.getLogger(FilterController.class);
    private Context context;
    private ExecutorService executor;
    private GridSource bandStore;
    private Correlation correlation;
    private List<FilterBandView> autoViews;
    private List<FilterBandView> manualViews;
    /**
     * Bands waiting to be filtered; the refresh task uses only the top one and discards the rest.
     */
    private Stack<SpectrumFilter<Date>> pendingBands;
    private CorrelationTask<Date, Date> correlationTask;
    /**
     * Last view selected or created as active; in auto mode it is the one view drawBands keeps
     * active.
     */
    private FilterBandView activeView;

    private FilterListener overlayView;
    /**
     * Set only between press and release; getActiveView returns it so other views ignore touches
     * mid-drag.
     */
    private FilterBandView draggedView;
    /**
     * Half the correlation's sampling rate, e.g. 4000 for 8000; it is the upper limit of the
     * default manual band.
     */
    private double nyquist;
    private Timer refreshTimer;
    private FilterMode filterType;
	private ScheduleProvider<Date, Date, Date> dataSource;
	/**
	 * Pipe segments handed to each filtering run; stays null when neither a path nor descriptors
	 * are found.
	 */
	private List<? extends PipeSegment2<?>> pendingFilters = null;

	public FilterController(Context context, Correlation correlation) {
        this.context = context;
        pendingBands = new Stack<>();
        autoViews = new ArrayList<>();
        manualViews = new ArrayList<>();
        this.correlation = correlation;
        this.bandStore = ProjectState.getInstance().getMeasurementStore();
        nyquist = this.correlation.getSamplingRate() / 2d;
        int processorCount = Runtime.getRuntime().availableProcessors();
        // Core and maximum size both equal the processor count. The fair queue holds 200 tasks,
        // and when it is full CallerRunsPolicy runs the task on the submitting thread.
        executor = new ThreadPoolExecutor(processorCount, processorCount, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(200, true),new ThreadPoolExecutor.CallerRunsPolicy());
        // Lets even core threads end after one idle minute, so an idle controller holds no
        // threads.
        getThreadPool().allowCoreThreadTimeOut(true);
        KaiserWindow window = new KaiserWindow();
        // A 1024-point Kaiser window passed to the correlation as a data curve.
        double w[] = window.computeWindow(1024);
        ArrayDataCurve dataCurve = new ArrayDataCurve(w, 0, 0.0);
        LoggerDeployment source1 = correlation.getLoggerDeployment1();
        LoggerDeployment source2 = correlation.getLoggerDeployment2();
        // The deployments and signals are reloaded from the database before the inputs are built
        // from them.
        ProjectState.getDatabase().getDb().getLoggerDeploymentDao().refresh(source1);
        ProjectState.getDatabase().getDb().getLoggerDeploymentDao().refresh(source2);

        SoundSignal signal1 = correlation.getSoundSignal1();
        ProjectState.getDatabase().getDb().getSoundSignalDao().refresh(signal1);
        CorrelationInput input1 = new CorrelationInput(source1,signal1);
        SoundSignal signal2 = correlation.getSoundSignal2();
        ProjectState.getDatabase().getDb().getSoundSignalDao().refresh(signal2);

        CorrelationInput input2 = new CorrelationInput(source2,signal2);
        dataSource = ProjectState.getInstance().getCorrelationFactory();
        // The EASYSCAN build skips path finding and correlates with the pipe profile from settings
        // alone.
        if (CommonAndroidUtil.isApp(context, CommonAndroidUtil.App.EASYSCAN)) {
            CorrelationSettings correlationSetup = new CorrelationSettings(dataSource)
                    .setOneSync(true)
                    .setPipe(PipeSettings.buildPipeProfile(context))
                    .setDiameter(null)
                    .setSegmentCount(240);

            correlationTask = new CorrelationTask<>(dataSource, 6.764, input1, input2, dataCurve, correlationSetup);
        } else {
            CorrelationSettings correlationSetup = new CorrelationSettings(dataSource)
                    .setOneSync(true)
                    .setSegmentCount(240)
                    .setPipe(PipeSettings.buildPipeProfile(context));
            PipeSegment2<?> pipe = correlationSetup.getPipe();
            correlationTask = new CorrelationTask<>(dataSource, 6.764, input1, input2, dataCurve, correlationSetup);
            AttenuationConfig attenuationConfig = new AttenuationConfig(pipe.getPipeLength(),
                    PipeSettings.getMaxPathAttenuation(context),
                    pipe.getSoundVelocity(),
                    pipe.getDiameter());
            List pipes = PathFinder.forNodes(
                    attenuationConfig,
                    ProjectState.getInstance().getCorrelationFactory(),
                    ProjectState.getInstance().getProjectId(),
                    correlationTask.getSource1().getDeviceId(),
                    correlationTask.getSource2().getDeviceId()
            ).getPaths();
            // With no path found, stored descriptors are used when present; with neither, the task
            // keeps its settings and pendingFilters stays null.
            if (!pipes.isEmpty()) {
                List selected = PipePathUtils.selectNonEmpty(pipes);

                applyPresetFilters(correlationSetup, selected);
                correlationTask.setPipes(selected);
                // The first path found becomes the segment list for later filtering runs.
                pendingFilters = (List) pipes.get(0);
            } else if (ProjectState.getInstance().getDescriptors()!=null) {
                applyPresetFilters(correlationSetup, ProjectState.getInstance().getDescriptors());
                correlationTask.setPipes(ProjectState.getInstance().getDescriptors());
                pendingFilters = ProjectState.getInstance().getDescriptors();
            }
        }
        // Runs on the constructor's thread; scheduleFilter later refuses to filter while its
        // result signal is null.
        correlationTask.run();
        if (correlationTask.getResultSignal() == null) {
            log.error("no correlation could be calculated");
            // Returning here leaves overlayView null, so range changes are not reported for this
            // controller.
            return;
        }

        // The host is the context itself, but only if it implements FilterListener.
        if (context instanceof FilterListener) {
            overlayView = (FilterListener) context;
        }
    }

    /**
     * Deletes the stored auto bands and drops their views so drawBands rebuilds them; a null band
     * list leaves autoViews as it is.
     */
    private void clearBands() {
        List<SpectrumFilter<Date>> bands = CorrelationFilters.getAutoFilterBands(correlation);
        GridSource<Date, Date> bandStroe = ProjectState.getInstance().getMeasurementStore();
        if (bands != null) {
            for (SpectrumFilter<Date> b : bands) {
                bandStroe.deleteFilterBand(b);
            }
            autoViews.clear();
        }
    }

    private void deactivateViews() {
        for (FilterBandView v : manualViews) {
            v.setActive(false);
        }
    }

    private void activateViews() {
        for (FilterBandView v : manualViews) {
            v.setActive(true);
        }
    }

    private void drawAuto(Canvas drawCanvas, CoordinateMapper mapper) {
        List<SpectrumFilter<Date>> bands = CorrelationFilters.getAutoFilterBands(correlation);
        List<SpectrumFilter<Date>> fixedBands = new ArrayList<>(2);
        if (bands != null) {
            for (SpectrumFilter f : bands) {
                // Keeps active bands and those at least 20 Hz wide; for example, an inactive 100
                // to 115 Hz band is left out.
                if (f.isActive() || (f.getMaxBoundary_Hz() - f.getMinBoundary_Hz()) >= 20) {
                    fixedBands.add(f);
                }
            }
        }
        // An empty stored list triggers a new AUTO filtering run instead of drawing; a null list
        // draws nothing.
        if (bands != null && bands.isEmpty()) {
            SpectrumFilter<Date> newBand = bandStore.newFilterBand();
            newBand.setFilterType(FilterMode.AUTO);
            scheduleFilter(newBand);
        } else {
            drawBands(fixedBands, drawCanvas, mapper);
        }
    }

    private void drawManual(Canvas drawCanvas, CoordinateMapper mapper) {
        // On first use the view is built from a stored band of the default type, or from a new
        // band spanning 130 Hz to nyquist. Later calls reactivate every view, leaving activeView
        // on the last one.
        if (manualViews.isEmpty()) {
            SpectrumFilter f = CorrelationFilters.findFilterBand(correlation, new FilterMode[] {getDefaultFilterType()});
            if (f == null) {
                f = CorrelationFilters.newFilterBand(new Span(130, nyquist), true, correlation, getDefaultFilterType());
            }
            FilterBandView v = new FilterBandView(context, mapper, f, this);
            v.setActive(true);
            activeView = v;
            manualViews.add(v);
        } else {
            for (FilterBandView v : manualViews) {
                v.setActive(true);
                activeView = v;
            }
        }
        drawViews(drawCanvas, manualViews);
    }

    private void notifyRangeChanged(FilterBandView v) {
        if (overlayView != null) overlayView.onBandChanged(v.getRange());
    }

    private FilterMode getDefaultFilterType() {
        // Time-domain correlations use MANUAL; otherwise bands are PASS_BAND_NORMED.
        return correlationTask.isTimeDomain() ? FilterMode.MANUAL : FilterMode.PASS_BAND_NORMED;
    }

    private ThreadPoolExecutor getThreadPool() {
        return (ThreadPoolExecutor) executor;
    }

    /**
     * Copies the first manual view's range and spectrum index into a new band, so manualViews must
     * not be empty; applyFilterType calls drawManual first, which adds a view if none exists.
     */
    private SpectrumFilter<Date> buildBandFromView() {
        SpectrumFilter<Date> newBand = bandStore.newFilterBand();
        FilterBandView view = manualViews.get(0);
        newBand.setSpectrumIndex(view.getBand().getSpectrumIndex());
        Span range = view.getRange();
        newBand.setMinBoundary_Hz(range.getFirst());
        newBand.setMaxBoundary_Hz(range.getSecond());
        newBand.setFilterType(getDefaultFilterType());
        return newBand;
    }

    private void drawBands(List<SpectrumFilter<Date>> bands, Canvas drawCanvas, CoordinateMapper mapper) {
        // Views are created once, from the first list passed in. Later calls ignore the list and
        // deactivate every view except activeView.
        if (autoViews.isEmpty()) {
            for (SpectrumFilter<Date> f : bands) {
                FilterBandView v = new FilterBandView(context, mapper, f, this);
                v.setActive(f.isActive());
                if (f.isActive()) {
                    activeView = v;
                }
                autoViews.add(v);
            }
        } else {
            for (FilterBandView v : autoViews) {
                if (activeView != v) {
                    v.setActive(false);
                }
            }
        }
        drawViews(drawCanvas, autoViews);
    }

    private void drawViews(Canvas canvas, List<FilterBandView> views) {
        for (FilterBandView view : views) {
            // Each active view reports its range to the listener on every draw, not only while
            // dragged.
            if (view.isActive()) {
                notifyRangeChanged(view);
            }
            view.draw(canvas);
        }
    }

    private void scheduleFilter(SpectrumFilter<Date> filter) {
        // Submits only when no pool thread is busy; otherwise the call does nothing with the
        // filter.
        if (getThreadPool().getActiveCount() == 0) {
            if (correlationTask.getResultSignal() == null) {
                log.warn("No correlation to filter");
                return;
            }
            log.debug("Filter correlationRunnable initiated with " + new Span(filter.getMinBoundary_Hz(), filter.getMaxBoundary_Hz()).toString());
            final CorrelationRunnable<Date, Date> runnable = new CorrelationRunnable<>(dataSource,
                    correlation,
                    correlationTask,
                    filter);
            // Each run uses pendingFilters as pipe segments and reports back to this controller
            // through onResult.
            runnable.setPipeSegments(pendingFilters);
            runnable.setUpdateSpectrum(false);
            runnable.getListeners().add(this);
            executor.execute(runnable);
        }
    }

    private void startRefreshTimer() {
        refreshTimer = new Timer();
        RefreshTask refreshTask = new RefreshTask();
        // First run at once, then every 400 ms on the timer's own thread until stopRefreshTimer.
        refreshTimer.schedule(refreshTask, 0, 400);
    }

    // Uses the soft filter preset for low sound velocity pipes, the hard filter preset otherwise
    private void applyPresetFilters(CorrelationSettings pref, List<PipeSegment2<?>> segments) {

        String filterType = PrefUtils.readString(context, "hard_filter_type_preset");
        Double filterFrom = 0d;
        Double filterTo = null;
        // hard filter preset
        if (FilterMode.values()[Integer.parseInt(filterType)].isFiltered()) {
            filterFrom = Double.parseDouble(PrefUtils.readString(context, "hard_filter_from_preset"));
            filterTo = Double.parseDouble(PrefUtils.readString(context, "hard_filter_to_preset"));
        }

        // soft filter preset
        filterType = PrefUtils.readString(context, "soft_filter_type_preset");
        Double dGrossFilterFrom = 0d;
        Double dGrossFilterTo = null;
        if (FilterMode.values()[Integer.parseInt(filterType)].isFiltered()) {
            dGrossFilterFrom = Double.parseDouble(PrefUtils.readString(context, "soft_filter_from_preset"));
            dGrossFilterTo = Double.parseDouble(PrefUtils.readString(context, "soft_filter_to_preset"));
        }

        double soundVelocity = PipePathUtils.averageSoundVelocity(segments);
        pref.setDiameter(PipeMaterial.isLowVelocity(soundVelocity) ? dGrossFilterFrom : filterFrom);
        pref.setFrequency(PipeMaterial.isLowVelocity(soundVelocity) ? dGrossFilterTo : filterTo);
    }

    /*
    *
    * Correlation task callback
    *
    * */
    @Override
    public void onResult(SignalPairCorrelation result) {
        if (result != null) {
            FilterMode type = this.filterType;
            // Only the manual modes rebind the first manual view to the band stored on the result.
            if (type == FilterMode.PASS_BAND_NORMED || type == FilterMode.MANUAL) {
                FilterBand2 band = CorrelationFilters.findFilterBand(result, new FilterMode[] {type});
                if (band != null && !manualViews.isEmpty()) {
                    manualViews.get(0).setBand(band);
                }
            }
            ProjectState.getInstance().notifyProgress(ProjectState.getInstance().getProjectId(), result.getId());
        }

    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Mode-change work runs only when type differs from the stored filterType; drawing for the
     * current mode happens on every call. The first call compares with null, so a first MANUAL
     * call schedules a run.
     */
    public void applyFilterType(FilterMode type, Canvas canvas, CoordinateMapper mapper) {
        FilterMode oldType = filterType;
        filterType = type;

        switch (type) {
            case PASS_BAND_NORMED:
            case MANUAL:
                drawManual(canvas, mapper);
                if (oldType != filterType) {
                    activateViews();
                    SpectrumFilter b = buildBandFromView();
                    scheduleFilter(b);
                }
                break;
            case AUTO:
                if (oldType != FilterMode.AUTO) {
                    deactivateViews();
                    // Entering AUTO from another mode clears the stored auto bands and their views
                    // before drawAuto runs.
                    clearBands();
                }
                drawAuto(canvas, mapper);
                break;
            // NONE draws no band and schedules a run with a band of type NONE.
            case NONE:
                if (oldType != FilterMode.NONE) {
                    deactivateViews();
                    SpectrumFilter b = bandStore.newFilterBand();
                    b.setFilterType(FilterMode.NONE);
                    scheduleFilter(b);
                }
                break;
        }
    }

    public FilterBandView getActiveView() {
        return draggedView;
    }

    public void onViewMoved(FilterBandView view) {
        notifyRangeChanged(view);
    }

    public void onViewPressed(FilterBandView view) {
        draggedView = view;
        activeView = view;
        notifyRangeChanged(view);
    }

    public void onViewReleased(FilterBandView view) {
        draggedView = null;
        // Snapshots the dragged range as a new band. The timer starts on the first release and
        // batches the releases that follow.
        SpectrumFilter<Date> newBand = bandStore.newFilterBand();
        Span range = view.getRange();
        newBand.setMinBoundary_Hz(range.getFirst());
        newBand.setMaxBoundary_Hz(range.getSecond());
        newBand.setSpectrumIndex(view.getBand().getSpectrumIndex());
        newBand.setFilterType(getDefaultFilterType());
        pendingBands.push(newBand);
        if (refreshTimer == null) {
            startRefreshTimer();
        }
    }

    /**
     * Cancelling the timer ends its thread; the next release starts a new one.
     */
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void onTouch(MotionEvent event, View v, FilterMode type) {
        // Because the type is stored here, a later applyFilterType call with the same type sees no
        // mode change.
        this.filterType = type;
        List<FilterBandView> views = null;
        switch (type) {
            case PASS_BAND_NORMED:
            case MANUAL:
                views = manualViews;
                break;
            case AUTO:
                views = autoViews;
                break;
        }
        // NONE has no views, so its touches are ignored.
        if (views != null) {
            for (FilterBandView view : views) {
                view.onTouch(event, v);
            }
        }
    }

    private class RefreshTask extends TimerTask {


        @Override
        public void run() {
            synchronized (pendingBands) {
            if (!pendingBands.isEmpty()) {
                // Filters only the newest release and drops the older ones; if the pool is busy,
                // scheduleFilter skips it and it is not retried.
                scheduleFilter(pendingBands.peek());
                pendingBands.clear();
            }
            }
        }
    }

}
