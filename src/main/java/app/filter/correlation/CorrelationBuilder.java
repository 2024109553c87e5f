/*
 * Turns a correlation curve between two sound signals into a stored correlation record. correlate
 * first runs prepareCorrelation, which reads the curve's peak, converts its delay into a distance
 * along the pipe segments, places a coordinate between the two loggers and scores the quality. It
 * then stores the correlation, its curve, the spectra and the filter bands through the grid source
 * in that order, and finishes with updateCorrelation. refreshCorrelation recomputes the same
 * values for an existing correlation and replaces its filter bands of the current filter type. All
 * reads and writes go through the schedule provider given to the constructor.
 */
package app.filter.correlation;

import androidx.annotation.NonNull;

import melbetix.pipe.PipeSegment2;
import melbetix.spectrum.FilterMode;
import melbetix.spectrum.SpectrumMode;
import app.geo.calc.GeoUtils;
import geo.model.GeoPoint;
import app.network.pipe.PipeItem;
import acoustic.path.PipePathUtils;
import app.deployment.logger.LoggerDeployment2;
import app.deployment.logger.correlation.CorrelatedSpectrum;
import app.deployment.logger.correlation.CorrelatedSpectrumRecord;
import app.deployment.logger.correlation.Correlation2;
import app.deployment.logger.correlation.CurveCorrelation;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.signal.SoundSignal2;
import app.measurement.filter.SpectrumFilter;
import app.schedule.ScheduleProvider;
import app.schedule.source.CellSource;
import app.schedule.source.GridSource;
import app.schedule.source.SourceWithCells;
import app.signal.WeightingCurve;
import app.axis.AxisType;
import app.chart.DataCurve;
import app.stats.IntensityScorer;
import app.stats.SpectrumScorer;
import app.stats.SpectrumUtils;
import app.stats.Span;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class CorrelationBuilder<DA, DT> {

    private final static Logger logger = LoggerFactory.getLogger(CorrelationBuilder.class);
    /**
     * Supplies every source this class touches: the grid source for storing records, the cell
     * source for deployments, the ranges for looking up sound signals and the data source for
     * saving curves.
     */
    private ScheduleProvider<DA, DT, ?> builderContext;
    /**
     * Taken from the provider's metadata, and used here only to truncate a measurement start time
     * to its day when refreshCorrelation looks up filter bands.
     */
    private AxisType<DA, DT, ?> filterProvider;

    public CorrelationBuilder(ScheduleProvider<DA, DT, ?> ctx) {
        this.builderContext = ctx;
        this.filterProvider = ctx.getMetadata();
    }

    /**
     * Rounds the intensity score to the nearest int, so 72.5 becomes 73. updateCorrelation uses
     * this as the quality for high-compression correlations.
     */
    public static int roundedQuality(DataCurve curve) {
        return (int) Math.round(new IntensityScorer().scoreWithOptions(curve, true, true));
    }

    /**
     * Returns the quality rating of a spectrum, weighted by the weighting curve.
     *
     * @param curve    curve for which peaks should be found
     * @param segments list of pipe segments
     * @return the quality rating
     */
    public static int computeIndex(DataCurve curve, List<? extends PipeSegment2<?>> segments) {
        // The segments' average sound velocity feeds the spectrum scorer, and the weighting curve
        // maps that score to the int returned. Used for correlations that are not
        // high-compression.
        double averageVelocity = PipePathUtils.averageSoundVelocity(segments);
        double val = new SpectrumScorer().scoreWith(curve, averageVelocity);
        return WeightingCurve.getInstance().weightOf(val);
    }

    @NonNull
    private static GeoPoint createCorrelationCoord(ScheduleProvider<?, ?, ?> builderContext,
                                                   double distToA, @NonNull List<? extends PipeSegment2<?>> pipeSegments, double distBetweenPositions,
                                                   LoggerDeployment2<?, ?> logger1, LoggerDeployment2<?, ?> logger2, boolean synced) {
        // Clamps the distance from logger A into the range 0 to distBetweenPositions before the
        // pipe ends are computed. With a distance of 100, −3 becomes 0 and 120 becomes 100, so the
        // distance to B is never negative.
        if (distToA < 0) {
            distToA = 0;
        }
        if (distToA > distBetweenPositions) {
            distToA = distBetweenPositions;
        }
        GeoPoint coord = PipePathUtils.computePipeEnds(builderContext, distToA, distBetweenPositions - distToA,
                logger1, logger2, pipeSegments, synced);
        return coord;
    }

    private SpectrumFilter<DT> createFilterSettings(Span b, FilterMode type, boolean active, int spectrumNumber,
            SignalPairCorrelation<?> correlation) {
        // Builds one filter band with no normalization and the correlation's two deployments. The
        // band's correlation start time is the measurement start of sound signal 1.
        SpectrumFilter<DT> sf = builderContext.getFilter().newFilterBand();
        sf.setFilterNormalization(SpectrumMode.NONE);
        sf.setLoggerDeployment1(correlation.getLoggerDeployment1());
        sf.setLoggerDeployment2(correlation.getLoggerDeployment2());
        Integer soundSignalId1 = correlation.getSoundSignalId1();
        // Sound signal 1 must exist both as an id and as a stored signal; otherwise this throws
        // instead of building a band without a start time.
        if (soundSignalId1 == null) {
            throw new NullPointerException("Correlation returned null sould signal 1: " + correlation);
        }
        SoundSignal2<DT> soundSignal1 = builderContext.getRanges().getSoundSignalById(soundSignalId1);
        if (soundSignal1 == null) {
            throw new NullPointerException("No sound signal found for id=" + soundSignalId1);
        }
        sf.setCorrStartTime(soundSignal1.getMeasStartTime());
        sf.setFilterType(type);
        sf.setActive(active);
        sf.setStopBand(false);
        sf.setMinBoundary_Hz(b.getFirst());
        sf.setMaxBoundary_Hz(b.getSecond());
        // The spectrum index comes from the correlator settings and is the same for every band in
        // one call.
        sf.setSpectrumIndex(spectrumNumber);
        return sf;
    }

    private void fillCorrelation(SignalPairCorrelation<?> nextCorrelation, DataCurve curve,
            List<? extends PipeSegment2<?>> pipeSegments, double distanceBetweenPositions, int argMax) {
        DataCurve scorerInput = curve;
        // The peak value and sampling rate are read from the squared curve, while argMax is the
        // index found on the unsquared curve. Both curves must therefore share positions and
        // indexing.
        scorerInput = SpectrumUtils.squaredScale(scorerInput, 1, false);
        // Its position on the time axis is the delay that updateCorrelation turns into distA.
        double timeOfMax = scorerInput.getPosition(argMax);
        updateCorrelation(builderContext, nextCorrelation, curve, pipeSegments, distanceBetweenPositions, timeOfMax);
        nextCorrelation.setMaxTime(timeOfMax);
        nextCorrelation.setMaxVal(scorerInput.getValue(argMax));
        // The sampling rate is the inverse of the sample spacing, so a delta of 0.001 gives 1000.
        nextCorrelation.setSamplingRate(1. / scorerInput.getDelta());
    }

    private static boolean updateCorrelation(ScheduleProvider<?, ?, ?> builderContext, Correlation2 correlation,
            DataCurve curve, @NonNull List<? extends PipeSegment2<?>> pipeSegments, double distanceBetweenPositions,
            double max) {
        boolean changed = false;
        // Converts the peak delay into a path length from logger A along the segments. The
        // coordinate below is computed from this length after it is clamped.
        double newDistA = PipePathUtils.pathLengthForDelay(max, pipeSegments);
        GeoPoint newCoord = createCorrelationCoord(builderContext, newDistA, pipeSegments, distanceBetweenPositions,
                correlation.getLoggerDeployment1(), correlation.getLoggerDeployment2(), correlation.isSynced());
        // High-compression correlations are scored by intensity alone; all others are scored with
        // the segments' sound velocity.
        int newQuality = correlation.isHighCompression() ? roundedQuality(curve)
                : computeIndex(curve, pipeSegments);
        double newDistB = distanceBetweenPositions - newDistA;
        {
            // gpscoord
            GeoPoint oldCoors = correlation.getCoord();
            GeoPoint updatedCoors = newCoord;
            // The stored coordinate is replaced only when it was null or is not near the new one,
            // so tiny shifts neither mark a change nor log one.
            if (oldCoors != updatedCoors && (oldCoors == null || !oldCoors.isNear(updatedCoors))) {
                correlation.setCoord(updatedCoors);
                changed = true;
                if (logger.isDebugEnabled()) {
                    if (oldCoors == null) {
                        logger.debug("Changed correlation position from null to [{}]", updatedCoors);
                    } else {
                        double diff = GeoUtils.distance(oldCoors, updatedCoors);
                        logger.debug("Changed correlation position by [{}] meters", diff);
                    }
                }
            }
        }
        {
            // distA
            double oldDistA = correlation.getDistA();
            // distA and distB are replaced only when they differ by more than 0.001 (logged as
            // meters), so float noise does not count as a change.
            if (Math.abs(oldDistA - newDistA) > .001) {
                correlation.setDistA(newDistA);
                changed = true;
                logger.debug("Changed correlation distA by [{}] meters", newDistA - oldDistA);
            }
        }
        {
            // distB
            double oldDistB = correlation.getDistB();
            if (Math.abs(oldDistB - newDistB) > .001) {
                correlation.setDistB(newDistB);
                changed = true;
                logger.debug("Changed correlation distB by [{}] meters", newDistB - oldDistB);
            }
        }
        {
            // quality
            double oldQuality = correlation.getQuality();
            // Quality is an int, so the 0.1 tolerance means any change of one point or more is
            // applied. For example, 50 to 51 updates, while 50 to 50 does not.
            if (Math.abs(oldQuality - newQuality) > .1) {
                correlation.setQuality(newQuality);
                changed = true;
                logger.debug("Changed correlation quality by [{}]", newQuality - oldQuality);
            }
        }
        // True if any of the coordinate, distA, distB or quality was replaced.
        return changed;
    }

    public SignalPairCorrelation<DT> correlate(DataCurve spectrum, DataCurve spectrum2, SoundSignal2<DT> soundSignal1,
            SoundSignal2<DT> soundSignal2, double distanceBetweenPositions, PipeItem pipe,
            List<? extends PipeSegment2<?>> pipeSegments, DataCurve curve, int minimumQuality,
            FilterCorrelator<?> filterSettings, boolean pipeProvided) {
        GridSource<DA, DT> dbSource = builderContext.getFilter();
        SignalPairCorrelation<DT> nextCorrelation = dbSource.newCorrelation();
        // Returns null when the curve is empty or the quality is below minimumQuality; nothing is
        // stored in that case.
        nextCorrelation = prepareCorrelation(nextCorrelation, curve, soundSignal1, soundSignal2, pipeSegments,
                distanceBetweenPositions, minimumQuality, pipe);
        if (nextCorrelation == null) {
            return null;
        }
        nextCorrelation.setPipeProvided(pipeProvided);
        // add the correlation
        dbSource.addCorrelation(nextCorrelation);
        // add the correlation curve
        CurveCorrelation curveCorrelation = dbSource.newCorrelationCurve();
        curveCorrelation.setCurveData(curve.getData());
        curveCorrelation.setCorrelation(nextCorrelation);
        dbSource.addCurve(curveCorrelation);
        // add the first spectrum
        CorrelatedSpectrumRecord spectrumRecord = dbSource.newSpectrum();
        spectrumRecord.setSpectrumData(spectrum.getData());
        spectrumRecord.setCorrelation(nextCorrelation);
        // Both spectra take sound signal 1's sampling rate, and the filter bands below use it as
        // well.
        double samplingRate = soundSignal1.getSamplingRate();
        spectrumRecord.setSamplingRate(samplingRate);
        dbSource.addSpectrum(spectrumRecord);
        // add the second spectrum
        if (spectrum2 != null) {
            CorrelatedSpectrum secondSpectrum = dbSource.newCoherenceSpectrum();
            secondSpectrum.setSpectrumData(spectrum2.getData());
            secondSpectrum.setCorrelation(nextCorrelation);
            secondSpectrum.setSamplingRate(samplingRate);
            dbSource.addCoherenceSpectrum(secondSpectrum);
        }
        // Filter bands are stored only when correlator settings are given. Passing a null type
        // keeps the correlator's filter type for every band.
        if (filterSettings != null) {
            List<SpectrumFilter<DT>> settings = createSoundSignalFilters(filterSettings, nextCorrelation, samplingRate,
                    null);
            for (SpectrumFilter<DT> filterBand : settings) {
                if (filterBand == null) {
                    throw new NullPointerException("soundSignal1=" + soundSignal1 + "soundSignal2=" + soundSignal2);
                }
                dbSource.addFilterBand(filterBand);
            }
        }
        // The final update runs after all linked records are added.
        dbSource.updateCorrelation(nextCorrelation);
        return nextCorrelation;
    }

    public SignalPairCorrelation<DT> prepareCorrelation(SignalPairCorrelation<DT> nextCorrelation, DataCurve curve,
            SoundSignal2<DT> soundSignal1, SoundSignal2<DT> soundSignal2, List<? extends PipeSegment2<?>> pipeSegments,
            double distanceBetweenPositions, int minQuality, PipeItem pipe) {
        // An empty curve has no peak, so the method returns null before any field is set.
        if (curve.getLength() == 0) {
            logger.info("Correlation curve has no values, hence no correlation is created");
            return null;
        }
        SourceWithCells<?, DA, DT, ?> sourceCorrelation = builderContext.getCells();
        int argMax = curve.argMax();
        LoggerDeployment2<DT, ?> logger1 = sourceCorrelation.getDeploymentForSoundSignal(soundSignal1);
        LoggerDeployment2<DT, ?> logger2 = sourceCorrelation.getDeploymentForSoundSignal(soundSignal2);
        // Missing segments are logged and then raised as an exception, unlike an empty curve or
        // low quality, which return null.
        if (pipeSegments == null) {
            logger.info("No pipe segments to calculated the quality and position, hence no correlation is created");
            throw new NullPointerException("pipeSegments");
        }
        nextCorrelation.setSoundSignal1(soundSignal1);
        nextCorrelation.setSoundSignal2(soundSignal2);
        nextCorrelation.setLoggerDeployment1(logger1);
        nextCorrelation.setLoggerDeployment2(logger2);
        nextCorrelation.setMeasStartTime(soundSignal1.getMeasStartTime());
        // Fills the position, distances, quality, peak time, peak value and sampling rate of the
        // object passed in. It stays filled even if null is returned below.
        fillCorrelation(nextCorrelation, curve, pipeSegments, distanceBetweenPositions, argMax);
        // For example, with minQuality 40 a quality of 35 returns null and the correlation is
        // never stored.
        if (nextCorrelation.getQuality() < minQuality) {
            logger.info("The correlation quality=" + nextCorrelation.getQuality()
                    + " is less than the db storage setting=" + minQuality
                    + ", hence no correlation is created");
            return null;
        }
        return nextCorrelation;
    }

    /**
     * Creates filter settings depends on auto result from correlator settings with
     * required filter type.
     *
     * @param correlator      fixed correlation settings for calculation
     * @param correlation     calculated correlation to create filter for it
     * @param samplingRate    sampling rate for filter
     * @param type            filter type to overwrite filter type from correlator settings (null
     *                        meant it will be used filter type from correlator settings)
     * @return list of filter settings for filtration based on auto result from
     * correlator settings
     */
    public List<SpectrumFilter<DT>> createSoundSignalFilters(FilterCorrelator<?> correlator,
            SignalPairCorrelation<?> correlation, double samplingRate, FilterMode type) {
        List<Span> bands = new ArrayList<Span>(2);
        // Index of the band marked active. It stays 0 unless an auto result supplies one, so in
        // NONE and MANUAL mode the single band is active.
        int argMax = 0;
        int spectrumNumber = correlator.getSpectrumIndex();
        FilterMode filterSettingsType = correlator.getFilterType();
        switch (filterSettingsType) {
            case NONE:
                // NONE spans from 0 Hz up to the Nyquist frequency, so a sampling rate of 8000
                // gives the band 0–4000 Hz.
                bands.add(new Span(0., samplingRate / 2));
                break;
            case MANUAL:
            case PASS_BAND_NORMED:
                SpectrumFilter<?> settings = correlator.getSettings();
                // A max boundary of 0 adds no band.
                if (settings.getMaxBoundary_Hz() != 0) {
                    // Manual and normed pass-band modes copy the stored settings' boundaries as
                    // one band.
                    bands.add(new Span(settings.getMinBoundary_Hz(), settings.getMaxBoundary_Hz()));
                }
                break;
            case AUTO_WITH_PRESELECTION:
            case AUTO_WITH_INCLUSIVE_PRESELECTION:
            case AUTO:
                // Auto modes take every primary peak as a band. Without an auto result there are
                // no bands and the returned list is empty.
                if (correlator.getAutoResult() != null) {
                    bands.addAll(correlator.getAutoResult().getPrimaryPeaks());
                    argMax = correlator.getAutoResult().findIndex();
                }
                break;
            // An unknown filter type adds no band, so the result is an empty list.
            default:
                logger.warn("Unknown filter type [{}] when calculating the filter bands.", filterSettingsType);
        }
        List<SpectrumFilter<DT>> filters = new ArrayList<SpectrumFilter<DT>>();
        for (int i = 0; i < bands.size(); i++) {
            Span b = bands.get(i);
            // At most one band in the list is active.
            boolean active = i == argMax;
            // The override type applies only to the active band. For example, with three auto
            // peaks and findIndex 1, band 1 gets the given type and bands 0 and 2 keep the
            // correlator's type.
            FilterMode filterType = active && type != null ? type : filterSettingsType;
            SpectrumFilter<DT> fs = createFilterSettings(b, filterType, active, spectrumNumber, correlation);
            filters.add(fs);
        }
        return filters;
    }

    /**
     * filterSettings must not be null; it is dereferenced below.
     */
    public void refreshCorrelation(DataCurve curve, @NonNull SignalPairCorrelation<DT> correlation,
            @NonNull List<? extends PipeSegment2<?>> pipeSegments, double distanceBetweenPositions,
            FilterCorrelator<?> filterSettings) {
        // The delay is read at the peak of the unsquared curve; the squared curve used by
        // fillCorrelation shares its positions.
        double max = curve.getPosition(curve.argMax());
        updateCorrelation(builderContext, correlation, curve, pipeSegments, distanceBetweenPositions, max);
        GridSource<DA, DT> dbSource = builderContext.getFilter();
        // The correlation is deleted and its curve saved under the same id before its filter bands
        // are rebuilt. It is written back by updateCorrelation at the end.
        dbSource.deleteCorrelation(correlation);
        CellSource<DA> dataSource = builderContext.getDataSource();
        Integer correlationId = correlation.getId();
        dataSource.saveCurve(curve, correlationId);
        SoundSignal2<DT> soundSignal1;
        Integer soundSignalId1 = correlation.getSoundSignalId1();
        // Sound signal 1 supplies the day used to look up the existing bands, so it must resolve.
        if (soundSignalId1 == null) {
            throw new NullPointerException("Correlation returned null sould signal 1: " + correlation);
        }
        SoundSignal2<DT> findSoundSignal = builderContext.getRanges().getSoundSignalById(soundSignalId1);
        soundSignal1 = findSoundSignal;
        if (soundSignal1 == null) {
            throw new RuntimeException(
                    "soundSignal1 is null for correlationId=" + correlationId + ", soundSignalId1=" + soundSignalId1);
        }
        // Looks up bands for the same two deployments on the day sound signal 1 started.
        for (SpectrumFilter<DT> settings : builderContext.getFilter().findFilterBandsForDeployments(
                correlation.getLoggerDeploymentId1(), correlation.getLoggerDeploymentId2(),
                filterProvider.truncateToDay(soundSignal1.getMeasStartTime()))) {
            // Bands of the current filter type are removed, and active bands of other types are
            // switched off. After the new bands are added, at most one band is active.
            if (settings.getFilterType() == filterSettings.getFilterType()) {
                dbSource.deleteFilterBand(settings);
            } else if (settings.isActive()) {
                settings.setActive(false);
                dbSource.updateFilterBand(settings);
            }
        }
        // Unlike correlate, the sampling rate here is derived from the curve's sample spacing.
        double samplingRate = 1. / curve.getDelta();
        // Passing the settings' own type as the override leaves every band with the correlator's
        // type.
        List<SpectrumFilter<DT>> settings = createSoundSignalFilters(filterSettings, correlation, samplingRate,
                filterSettings.getFilterType());
        for (SpectrumFilter<DT> filterBand : settings) {
            if (filterBand == null) {
                throw new NullPointerException("correlation=" + correlation);
            }
            dbSource.addFilterBand(filterBand);
        }
        dbSource.updateCorrelation(correlation);
    }

    /**
     * Both spectra are saved under the correlation's id and must be non-null. The correlation
     * itself is then updated.
     */
    public void updateFilterEntries(@NonNull DataCurve spectrum, @NonNull DataCurve spectrum2,
            SignalPairCorrelation<DT> correlation) {
        CellSource<DA> dataSource = builderContext.getDataSource();
        dataSource.saveSpectrum(spectrum, correlation.getId());
        dataSource.saveCoherenceSpectrum(spectrum2, correlation.getId());
        builderContext.getFilter().updateCorrelation(correlation);
    }
}
