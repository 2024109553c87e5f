/*
 * Groups incoming sound signals into time slots and starts one CorrelationJob for each pair of
 * signals in a slot whose loggers are close enough; it also starts one LeakScoreTask per
 * measurement. correlateOnNewSoundSignal records each signal, then pairs it with every signal
 * already recorded in the slot. For each pair it picks pipe segments from a section index, a fixed
 * segment list or a PathFinder search, in that order. All jobs run on one shared thread pool and
 * report through the listeners given to the constructor.
 */
package app.correlation;

import android.content.Context;

import acoustic.leak.LeakScoreListener;
import acoustic.leak.LeakScoreTask;
import acoustic.path.AttenuationConfig;
import acoustic.path.PathFinder;
import acoustic.path.PipePathUtils;
import app.filter.correlation.CorrelationInput;
import app.filter.correlation.CorrelationListener;
import app.filter.correlation.CorrelationSettings;
import app.filter.correlation.CorrelationTask;
import app.filter.correlation.CorrelationTask.FilterCache;
import app.measurement.signal.Measurement2;
import app.measurement.signal.SoundSignal2;
import app.schedule.ScheduleProvider;
import app.schedule.SectionSource;
import app.leak.calc.PipeSettings;
import app.leak.calc.PrefUtils;
import app.core.ProjectState;
import melbetix.spectrum.FilterMode;
import melbetix.pipe.PipeMaterial;
import melbetix.pipe.PipeSegment2;
import melbetix.soundsignal.SoundSignalType;
import app.chart.ArrayDataCurve;
import app.stats.Span;
import c.a.a.g.j.window.KaiserWindow;

import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.Project;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.util.helper.CommonAndroidUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Handles scheduling of correlation jobs. For each added {@link SoundSignal} it creates
 * {@link CorrelationJob}s for the other SoundSignals of the same time slot that are within range.
 */
class CorrelationScheduler {

    private Context context;
    private ExecutorService executor;
    protected org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(CorrelationScheduler.class);
    private CorrelationSettings pipeModel;
    private final ArrayDataCurve correlationBuffer;
    /**
     * Start time of the first signal in the current slot; later signals are compared against it,
     * not against each other.
     */
    private Date timeSlotStart = null;
    private PipeSegment2<?> pipeInfo;
    private List<PipeSegment2<?>> segments;
    private SectionSource<PipeSegment2<?>> pipeSegmentsIndex;
    private final double pipeLength;
    /**
     * Squared once, so isWithinRange can compare squared distances without a square root.
     */
    private final double pipeLengthSquared;
    /**
     * Signals of the current slot in arrival order; a new signal is paired with every entry before
     * it.
     */
    private List<CorrelationInput<Date>> signalEntries;
    /**
     * Serial numbers already seen in the slot, used to drop a second signal from the same logger.
     */
    private Set<Integer> loggerIds;
    /**
     * These four bounds stay null when filter settings are not loaded, and applyFilters then
     * leaves the pair settings unchanged.
     */
    private Double hardFilterFrom;
    private Double hardFilterTo;
    private Double softFilterFrom;
    private Double softFilterTo;
    private FilterCache filter;
    private final CorrelationListener resultListener;
    private LeakScoreListener correlationFilter;
    private int projectId;
    private boolean lowFreqPeaks;
    private String mainsFreqs;
    private double pipeDiameter;

    CorrelationScheduler(int projectId, Context context, CorrelationSettings pipeModel, CorrelationListener resultListener, LeakScoreListener correlationFilter) {
        this.context = context;
        int cores = Runtime.getRuntime().availableProcessors();
        // Fixed pool with one thread per core and a 200-slot queue. When the queue is full,
        // CallerRunsPolicy runs the job on the calling thread, which slows the producer down while
        // it still holds this object's lock.
        executor = new ThreadPoolExecutor(cores, cores, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<>(200, false), new ThreadPoolExecutor.CallerRunsPolicy());

        this.pipeModel = pipeModel;
        // A 1024-point Kaiser window fills the buffer curve that is handed to every job.
        double[] win = new KaiserWindow().computeWindow(1024);
        this.correlationBuffer = new ArrayDataCurve(win, 0, 0.0);

        this.projectId = projectId;
        this.resultListener = resultListener;
        this.correlationFilter = correlationFilter;

        this.pipeInfo = pipeModel.getPipe();
        this.pipeLength = pipeInfo.getPipeLength();
        this.pipeLengthSquared = this.pipeInfo.getPipeLength() * this.pipeInfo.getPipeLength();
        // Read once here; every LeakScoreTask this scheduler starts uses these values.
        this.lowFreqPeaks = PrefUtils.getBoolean(context, "low_freq_peaks");
        this.mainsFreqs = PrefUtils.readString(context, "electrical_mains_freqs");
        this.pipeDiameter = PipeSettings.getPipeDiameter(context).getDiameterMm();

        // In the EASYSCAN app the filter bounds are never read, so all four stay null.
        if (!CommonAndroidUtil.isApp(context, CommonAndroidUtil.App.EASYSCAN)) {
            loadFilterSettings();
        }
    }

    /**
     * A new slot forgets earlier signals and serial numbers, so signals from different slots are
     * never paired.
     */
    private void resetTimeSlot(Date started) {
        this.timeSlotStart = started;
        this.signalEntries = new Vector<>();
        this.loggerIds = new HashSet<>();
    }

    private boolean isWithinRange(CorrelationInput<Date> signalEntry1, CorrelationInput<Date> signalEntry2) {
        // With one-sync pipe settings every pair counts as in range.
        if (pipeModel.isOneSync()) {
            return true;
        }

        if (pipeSegmentsIndex != null) {
            List sameSeg = pipeSegmentsIndex.loadSections(signalEntry1.getDeviceId(), signalEntry2.getDeviceId());
            // A section between the two devices decides alone: only the first section's total
            // length is compared, and the coordinates are not consulted.
            if (!sameSeg.isEmpty()) {
                return PipePathUtils.totalPipeLength((List) sameSeg.get(0)) <= pipeLength;
            }
        }

        // equirectangular approximation of the distance in metres
        final double cosinusLatitude = Math.cos((signalEntry1.getLat() + signalEntry2.getLat()) * Math.PI / 360);
        // The factor is metres per degree of arc; longitude is also scaled by the cosine of the
        // mean latitude, which is computed in radians above.
        double d1 = (signalEntry1.getLon() - signalEntry2.getLon()) * 111319.49079327358 * cosinusLatitude;
        double d2 = (signalEntry1.getLat() - signalEntry2.getLat()) * 111319.49079327358;
        double distSquared = d1 * d1 + d2 * d2;

        // Example: a pipe length of 500 m gives 250000. Two points at the same longitude and 0.003
        // degrees of latitude apart are about 334 m apart, about 111500 squared, so they are in
        // range; 0.005 degrees gives about 557 m, which is not.
        return distSquared <= pipeLengthSquared;
    }

    private boolean isSameTimeSlot(Date startTime) {
        // The slot start stays fixed. Example: a signal 9999 ms after the slot start joins the
        // slot, while one 10000 ms after it, or 10000 ms before it, opens a new slot.
        return timeSlotStart != null && Math.abs(timeSlotStart.getTime() - startTime.getTime()) < 10000;
    }

    private void loadFilterSettings() {
        // The preset stores the FilterMode ordinal as text; a non-number throws
        // NumberFormatException and an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        FilterMode hardFilterMode = FilterMode.values()[Integer.parseInt(PrefUtils.readString(context, "hard_filter_type_preset"))];
        if (hardFilterMode.isFiltered()) {
            hardFilterFrom = Double.parseDouble(PrefUtils.readString(context, "hard_filter_from_preset"));
            hardFilterTo = Double.parseDouble(PrefUtils.readString(context, "hard_filter_to_preset"));
        } else {
            hardFilterFrom = 0.0;
            hardFilterTo = null;
        }

        FilterMode softFilterMode = FilterMode.values()[Integer.parseInt(PrefUtils.readString(context, "soft_filter_type_preset"))];
        if (softFilterMode.isFiltered()) {
            softFilterFrom = Double.parseDouble(PrefUtils.readString(context, "soft_filter_from_preset"));
            softFilterTo = Double.parseDouble(PrefUtils.readString(context, "soft_filter_to_preset"));
        } else {
            softFilterFrom = 0.0;
            softFilterTo = null;
        }
    }

    private void applyFilters(CorrelationSettings pipeModel, List<PipeSegment2<?>> segList) {
        double velocity = PipePathUtils.averageSoundVelocity(segList);

        if (softFilterFrom != null && hardFilterFrom != null) {
            // Low-velocity pipes take the soft bounds and all others the hard ones; the velocity
            // is averaged over the given segments.
            pipeModel.setDiameter(PipeMaterial.isLowVelocity(velocity) ? softFilterFrom : hardFilterFrom);
        }
        // Runs only when both upper bounds exist, that is, when both filter modes are filtered.
        if (softFilterTo != null & hardFilterTo != null) {
            pipeModel.setFrequency(PipeMaterial.isLowVelocity(velocity) ? softFilterTo : hardFilterTo);
        }
    }

    public List<PipeSegment2<?>> getSegments() {
        return segments;
    }

    public void setSegments(List<PipeSegment2<?>> segments) {
        this.segments = segments;
    }

    public synchronized int correlateOnNewSoundSignal(Measurement2<?, ?> meas,
                                                      SoundSignal2<?> soundSignal) {
        if (soundSignal == null) {
            return 0;
        }
        // The start time decides the slot; the cast means only SoundSignal instances can be passed
        // in.
        Date startTime = ((SoundSignal) soundSignal).getMeasStartTime();

        // The first signal after construction opens the slot.
        if (this.timeSlotStart == null || this.signalEntries == null) {
            resetTimeSlot(startTime);
        }

        if (!isSameTimeSlot(startTime)) {
            logger.info("changing correlation calculation time slot from {} to {}, projectId old={} new = {}",
                    this.timeSlotStart, startTime, this.projectId, this.projectId);
            resetTimeSlot(startTime);
        }

        LoggerDeployment logger2 = (LoggerDeployment) meas.getDeployment();
        // Reloads the deployment from the database before the input below is built from it.
        ProjectState.getDatabase().getDb().getLoggerDeploymentDao().refresh(logger2);

        CorrelationInput<Date> betaParams = new CorrelationInput<>(logger2, (SoundSignal) soundSignal);
        // A second signal from the same logger in one slot starts no jobs and returns 0; the first
        // one recorded is kept.
        if (this.loggerIds.contains(betaParams.getSerialNo2())) {
            logger.warn("skipping second sound signal from same logger {} recorded at {} in same time slot {}", betaParams.getSerialNo2(), soundSignal.getMeasStartTime(), this.timeSlotStart);
            return 0;
        }
        this.loggerIds.add(betaParams.getSerialNo2());
        this.signalEntries.add(betaParams);
        // Only entries before this index are paired, so each pair is scheduled once. Example: the
        // third signal in a slot can start at most two jobs.
        int betaIndex = this.signalEntries.size() - 1;

        logger.debug("correlateOnNewSoundSignal logger {} startTime {}", betaParams.getSerialNo2(), soundSignal.getMeasStartTime());

        SoundSignalType type = soundSignal.getSoundSignalType();
        if (type == SoundSignalType.HIGH_COMPR) {
            // The cache is rebuilt only when the settings or the sampling rate no longer match it;
            // signals of other types leave the cached filter as it is, and it is still handed to
            // every job.
            if (this.filter == null || !this.filter.matches(this.pipeModel, soundSignal.getSamplingRate())) {
                Span correlationBand = CorrelationTask.getBand(pipeModel, soundSignal.getSamplingRate());
                this.filter = new FilterCache(correlationBand, soundSignal.getSamplingRate());
            }
        }

        ScheduleProvider scheduleProvider = ProjectState.getInstance().getCorrelationFactory();
        int count = 0;
        for (int i = 0; i < betaIndex; i++) {
            CorrelationInput<Date> alphaParams = this.signalEntries.get(i);
            if (isWithinRange(this.signalEntries.get(i), betaParams)) {
                // Each job gets its own copy, so the bounds set for this pair reach only this job.
                CorrelationSettings pairModel = this.pipeModel.copy();
                CorrelationJob<Date, Long> correlationJob = new CorrelationJob<>(scheduleProvider, alphaParams, betaParams, this.correlationBuffer, pairModel);
                correlationJob.setFilterCache(this.filter);
                correlationJob.setWindowSize(Integer.MAX_VALUE);
                correlationJob.setFilterEnabled(true);
                // Segment source, in priority order: the section index, then a fixed segment list,
                // then a path search between the two devices within this project.
                if (this.pipeSegmentsIndex != null) {
                    correlationJob.setMeasurementFilter(this.pipeSegmentsIndex);
                    List sameSeg = pipeSegmentsIndex.loadSections(correlationJob.getSource1().getDeviceId(), correlationJob.getSource2().getDeviceId());
                    if (!sameSeg.isEmpty()) {
                        // The pair settings take their bounds from all sections found, while the
                        // job gets only the first section as its pipe path.
                        List segList = PipePathUtils.getSegmentsFor(pipeSegmentsIndex, correlationJob.getSource1().getDeviceId(), correlationJob.getSource2().getDeviceId());
                        applyFilters(pairModel, segList);
                        correlationJob.setSegments((List) sameSeg.get(0));
                    }
                } else if (this.segments != null) {
                    correlationJob.setPipes(this.segments);
                    applyFilters(pairModel, this.segments);
                    correlationJob.setSegments(this.segments);
                } else {
                    // The search uses the pipe model's length, sound velocity and diameter plus
                    // the diameter from settings; when it finds nothing, the job runs without
                    // segments and the pair settings stay as copied.
                    List segments = PathFinder.forNodes(
                            new AttenuationConfig(
                                    pipeInfo.getPipeLength(),
                                    pipeDiameter,
                                    pipeInfo.getSoundVelocity(),
                                    pipeInfo.getDiameter()),
                            ProjectState.getInstance().getCorrelationFactory(),
                            projectId,
                            correlationJob.getSource1().getDeviceId(),
                            correlationJob.getSource2().getDeviceId()).getPaths();
                    if (!segments.isEmpty()) {
                        List segList = PipePathUtils.selectNonEmpty(segments);
                        applyFilters(pairModel, segList);
                        correlationJob.setPipes(segList);
                        correlationJob.setSegments((List) segments.get(0));
                    }
                }

                if (this.resultListener != null) {
                    correlationJob.getListeners().add(this.resultListener);
                }

                // Every submitted job is counted, because correlateAll sums these counts and then
                // waits for that many completions.
                executor.execute(correlationJob);
                count++;
            }
        }
        // The number of jobs submitted for this signal, or 0 when it has no partner in range.
        return count;
    }

    public synchronized int startMeasurement(Measurement2<?, ?> meas) {
        // The project is loaded on every call, and each measurement gets its own LeakScoreTask.
        Project project = ProjectState.getDatabase().getDb().getProjectDao().queryForId(this.projectId);
        LeakScoreTask leakScoreTask = new LeakScoreTask<>(project, meas.getId(), lowFreqPeaks, mainsFreqs);
        if (this.correlationFilter != null) {
            leakScoreTask.getListeners().add(this.correlationFilter);
        }
        executor.execute(leakScoreTask);
        // Always 1, matching the single task queued, which measureAll then waits for.
        return 1;
    }
}
