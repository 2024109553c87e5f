/*
 * Computes and stores the leak score of one measurement when run. run calls calculate, which looks
 * up the measurement and its logger deployment, loads the sound signal and spectrum, takes a
 * correlation quality from computeQuality and the noise-level history from collectLevels, then
 * configures a fresh LeakScoreCalculator and clamps its result to 0..100. The score is written to
 * the measurement, the measurement is passed to replaceDuplicateMeasurements, and every registered
 * listener receives it. A missing measurement or any runtime exception goes to the listeners
 * through onError instead. serialNo and measStart are fields so the error text in run can include
 * them; they keep their defaults if the failure comes before they are set.
 */
package acoustic.leak;

import app.axis.AxisType;
import app.chart.DataCurve;
import c.a.a.g.collect.ThreadSafeList;
import app.util.collect.Pair;
import app.util.collect.PairCollection;
import app.stats.Geometry;
import c.a.a.g.timing.StopWatch;
import app.deployment.Deployment;
import app.deployment.device.DeviceDeployment;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.LoggerDevice;
import app.deployment.logger.correlation.Correlation2;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.signal.Measurement2;
import app.schedule.ScheduleProvider;
import app.schedule.source.BaseSource;
import app.schedule.source.CellSource;
import app.schedule.source.GridSource;
import app.schedule.source.RangeSource;

import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeakScoreTask<DA, DT, TI> implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(LeakScoreTask.class);

    /**
     * Listeners added through getListeners; notifyResult and notifyError call each one in turn.
     */
    private final ThreadSafeList<LeakScoreListener> listeners = new ThreadSafeList<>();
    private StopWatch stopwatch = new StopWatch();
    /**
     * Stays null until calculate reaches the computeScore call.
     */
    private Double leakScore = null;

    private int measId; // Measurement
    private String deviceType;
    /**
     * Set by calculate to the measurement's start day and read by run's error message; null if
     * calculate failed before setting it.
     */
    private DA measStart;
    private int serialNo;

    private ScheduleProvider<DA, DT, TI> context;
    private AxisType.Operations<DA> windowHelper;
    private final AxisType<DA, DT, ?> timeConverter;
    /**
     * In calculate, true sets the spectrum model's damping scale to 0.0 and false sets it to 1.0.
     */
    private boolean useSpectrum = false; // use spectrum

    /**
     * Only the time helpers are derived here; no data is read until run.
     */
    public LeakScoreTask(Deployment<?> deployment, int measId, boolean useSpectrum, String deviceType) {
        context = ScheduleProvider.forTimeZoneSource(deployment);
        timeConverter = context.getMetadata();
        windowHelper = timeConverter.getOperations();
        this.measId = measId;
        this.useSpectrum = useSpectrum;
        this.deviceType = deviceType;
    }

    /*
     * Return the threshold for the frequency considered to be at "fixed frequency" in this logger, NaN means none.
     */
    private double thresholdForType() {
        double result;
        if (deviceType == null || deviceType.isEmpty()) return Double.NaN;
        try {
            // "2" yields 50.0 and "3" yields 60.0; any other number such as "7", or text such as
            // "abc" that throws NumberFormatException, yields NaN.
            switch (Integer.parseInt(deviceType)) {
            case 2:
                result = 50.0;
                break;
            case 3:
                result = 60.0;
                break;
            default:
                result = Double.NaN;
                break;
            }
        } catch (NumberFormatException e) {
            result = Double.NaN;
        }
        return result;
    }

    /*
     * Gather the db_min values of this logger's deployment around the measurement day, followed by the db_min of this measurement.
     */
    private double[] collectLevels(Measurement2<DT, ?> measurement) {
        DA day = timeConverter.truncateToDay(measurement.getMeasStartTime());
        DA rangeStart = windowHelper.add(day, 1);
        DA rangeEnd = windowHelper.subtract(day, 1);
        PairCollection<DA, Double> data = (PairCollection) context.getDataSource().findDbMinSeries(measurement.getDeploymentId(), rangeStart, rangeEnd);

        // Sized for every pair plus the measurement's own value; pairs that are null or hold a
        // null value are skipped, so idx can end below the last slot.
        double[] result = new double[data.getPairs().size() + 1];
        int idx = 0;
        for (Pair<DA, Double> p : data.getPairs())
            if (p != null && p.getSecond() != null)
                result[idx++] = p.getSecond();

        // The measurement's own db_min goes last, which LeakProbabilityModel reads as the current
        // level and the entry before it as the previous one.
        result[idx] = measurement.getDbMin();
        // Trims the skipped slots: with 5 pairs of which one is null, 4 values are stored, idx is
        // 4, the measurement goes to slot 4, and a 5-element array is returned.
        return Arrays.copyOf(result, idx + 1);
    }

    /**
     * Used by computeQuality to match time shifts: 0.012 and 0.020 differ by 0.008 and count as
     * close.
     */
    public static boolean isClose(double ndtime1, double ndtime2) {
        return Math.abs(ndtime1 - ndtime2) < 0.01;
    }

    /** Calculate the leak score. */
    private void calculate() {
        // Read back through lap() in the final debug log.
        stopwatch.start();

        // collect data, figure out serial number (make sure it's a logger device)
        BaseSource context = this.context.getCells();
        RangeSource timeSource = this.context.getRanges();
        CellSource<DA> cellSource = this.context.getDataSource();
        GridSource<DA, DT> grid = this.context.getFilter();
        Measurement2<DT, ?> measurement = (Measurement2<DT, ?>) timeSource.getMeasurementById(measId);

        // No score is computed in this case and leakScore stays null.
        if( measurement == null ) {
            notifyError("Measurement not found for id : " + measId);
            return;
        }

        // Set early so that run's error message can name the day if a later step throws.
        measStart = timeConverter.truncateToDay(measurement.getMeasStartTime());

        Integer deploymentId = measurement.getDeploymentId();
        // A deployment of another type makes this cast throw ClassCastException, which run catches
        // like the exception below.
        DeviceDeployment deployment = (LoggerDeployment2) context.getDeploymentById(deploymentId);

        if (deployment == null) throw new RuntimeException("No logger deployment found for id=" + deploymentId);
        serialNo = ((LoggerDevice) deployment.getDevice()).getSerialNo();

        // the sound signal is only fetched when the measurement has one
        DataCurve soundSignal = measurement.getSoundSignal() == null? null : cellSource.loadFingerprint(measId);
        // Loaded for every measurement; a null spectrum makes computeSpectrumScore return 1.0, so
        // the spectrum then does not lower the score.
        DataCurve spectrum = cellSource.loadHistogram(measId);

        // find the correlation (if any) with the highest 'quality'
        double quality = computeQuality(grid, measurement, deploymentId);

        // get the noise history of this logger
        double levels[] = collectLevels(measurement);

        // OK, everything has been collected, calculate the "leak score":
        LeakScoreCalculator calculator = new LeakScoreCalculator();
        // With an envelope of 0.0, computeScore skips its early return and returns the larger of
        // the combined score and the quality-blended score; the level model also takes positive
        // levels unchanged as dbOver, since (0 + 3) / 3 * dbMin equals dbMin.
        calculator.getAbsoluteLevelModel().setDbEnvelope(0.0);
        calculator.getSpectrumModel().setDampingScale(useSpectrum ? 0.0 : 1.0);
        calculator.getSpectrumModel().setNoiseScale(1.0);
        calculator.getSpectrumModel().setGain(1.0);
        // NaN when thresholdForType finds no known device type.
        calculator.getSpectrumModel().setFixedFrequency(thresholdForType());

        leakScore = calculator.computeScore(levels, soundSignal, spectrum, quality, serialNo);
        // clamp to 0..100
        leakScore = Geometry.clamp(leakScore, 0.0, 100.0);

        // save leak probability to Measurement
        measurement.setLeakScore(leakScore);
        // The score is stored before listeners hear of it.
        timeSource.replaceDuplicateMeasurements(measurement);

        notifyResult(measurement);
        log.debug("Calculated leak score {} for logger {} date {} in {}ms", Math.round(leakScore), serialNo, measurement.getMeasStartTime(), stopwatch.lap());
    }

    /** Return the list of listeners. */
    public ThreadSafeList<LeakScoreListener> getListeners() {
        return listeners;
    }

    /** Find the correlation (if any) with the highest 'quality'. */
    public double computeQuality(GridSource<DA, DT> grid, Measurement2<DT, ?> measurement, Integer loggerDeploymentId) {
        // Quality is looked up for the start day of the measurement.
        DA ndtime = timeConverter.truncateToDay(measurement.getMeasStartTime());
        Correlation2 sp = grid.findBestCorrelation(loggerDeploymentId, ndtime);
        double quality = 0.0;
        if (sp == null) return quality;
        // minLevel is the first x value of the calculator's level table, 40.0.
        if (sp.getQuality() >= LeakScoreCalculator.minLevel()) {
            // ignore poor quality correlations
            // ALSO correlations with low time shift
            if (Math.abs(sp.getMaxTime()) >= 0.003) {
                // Neighbours are looked for on the day before, between the same two deployments.
                DA enDate = windowHelper.subtract(ndtime, 1);
                Iterator<? extends SignalPairCorrelation<DT>> iterator = grid.findCorrelationsForDeploymentsAndDate(sp.getLoggerDeploymentId1(), sp.getLoggerDeploymentId2(), enDate).iterator();
                while (iterator.hasNext()) {
                    SignalPairCorrelation<DT> spNeighbour = iterator.next();
                    if (spNeighbour != null) {
                        if (isClose(sp.getMaxTime(), spNeighbour.getMaxTime())) {
                            double neighbourQuality = spNeighbour.getQuality();
                            if (neighbourQuality >= LeakScoreCalculator.minLevel()) {
                                // Only averages with a matching neighbour are kept, so a strong
                                // correlation with no matching neighbour still yields 0.0;
                                // qualities 60 and 50 give 55, and the largest such average is
                                // returned.
                                double avgQuality = (sp.getQuality() + neighbourQuality) / 2.0;
                                if (avgQuality > quality) quality = avgQuality;
                            }
                        }
                    }
                }
            }
        }
        return quality;
    }
    
    /** Report results to the listeners. */
    protected void notifyResult(Measurement2<?,?> measurement) {
        // Called at the end of calculate, so a runtime exception thrown by a listener here is
        // caught by run and reported through onError.
        for (LeakScoreListener listener : listeners.toArray(LeakScoreListener.class)) {
            listener.onLeakScore(measurement);
        }
    }

    /** Report an error to the listeners. */
    protected void notifyError(String message) {
        for (LeakScoreListener listener : listeners.toArray(LeakScoreListener.class)) {
            listener.onError(message);
        }
    }

    /**
     * Runtime exceptions are logged and sent to the listeners but not rethrown, so the thread or
     * executor running this sees a normal return.
     */
    @Override
    public void run() {
        try {
            calculate();
        } catch (RuntimeException e) {
            log.error("Exception when calculating leak score for logger # {} for meas {}: {}", serialNo, measStart, e.getMessage());
            notifyError("Exception when calculating leak score for logger " + serialNo + " for meas " + measStart);
        }
    }
}
