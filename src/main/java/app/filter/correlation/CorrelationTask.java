/*
 * Estimates the time delay between the sound recordings of two loggers by cross-correlating them,
 * either directly in the time domain or through averaged spectra in the frequency domain. The
 * constructor puts the two inputs in order and loads their signals, and setConfig picks the
 * domain. run() may first load both channels from a WAV file, then checks that the signals can be
 * compared and derives the logger distance, pipe path and lag window. It then calls one of the two
 * correlation routines, which store the result curve, peak index and spectrum slice in fields that
 * the getters read back. Failures are logged and reported to listeners through notifyAborted, and
 * static counters track started, aborted and completed tasks across all instances.
 */
package app.filter.correlation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.axis.AxisType;
import app.chart.ArrayDataCurve;
import app.chart.ComplexCurve;
import app.chart.ComplexCurveImpl;
import app.chart.DataCurve;
import c.a.a.g.collect.ThreadSafeList;
import app.config.ClientConfig;
import app.deployment.logger.LoggerDevice;
import app.deployment.logger.correlation.CorrelationUtil;
import app.deployment.logger.correlation.SignalPairCorrelation;
import app.device.model.OperatingType;
import app.device.type.ScannerModel;
import c.a.a.h.errors.DetailedException;
import app.geo.calc.GeoUtils;
import app.measurement.filter.SpectrumFilter;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SoundSignal2;
import app.network.pipe.PipeItem;
import app.roi.spectral.LagFilterBank;
import app.schedule.ScheduleProvider;
import app.schedule.SectionSource;
import app.schedule.source.GridSource;
import app.schedule.source.ViewSource;
import app.signal.AlignmentUtil;
import app.signal.io.wav.WavFileReader;
import app.signal.io.wav.WavStream;
import app.signal.stream.FirFilter;
import app.stats.Span;
import c.a.a.g.timing.StopWatch;
import acoustic.path.PipePathUtils;
import correlation.shift.FilteredCorrelator;
import geo.model.GeoPoint;
import melbetix.pipe.PipeSegment2;
import melbetix.spectrum.FilterMode;
import melbetix.timing.TimingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runnable whose fields are filled in step by step by run(), so getters such as getResultSignal,
 * getSpectrumSlice and getWindowSize only carry correlation output after run() has gone past the
 * correlation step.
 */
public class CorrelationTask<DA, DT> implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(CorrelationTask.class);
    /**
     * These three counters are static, so they are shared by every task in the process; they are
     * only incremented and written to the debug log.
     */
    private static final AtomicInteger runnablesStartedCount = new AtomicInteger();
    private static final AtomicInteger runnablesAbortedCount = new AtomicInteger();
    private static final AtomicInteger runnablesCompletedCount = new AtomicInteger();
    /**
     * Comes from scheduleProvider.getMetadata(); it measures the seconds between timestamps in
     * checkCompatibility and is passed into every CorrelationMath call.
     */
    private final AxisType<DA, DT, ?> signalProvider;
    protected final ScheduleProvider<DA, DT, ?> scheduleProvider;
    private final CorrelationInput<DT> source1;
    private final CorrelationInput<DT> source2;
    private final SoundSignal2<DT> sound1;
    private final SoundSignal2<DT> sound2;
    @NonNull
    private final DataCurve referenceSignal;
    /**
     * Lag positions in seconds; after a time-domain correlation, the result data within
     * exclusionRadius of each point is set to zero.
     */
    private final List<Double> exclusionPoints = new ArrayList<>();
    private double pipeFactor;
    private PipeItem deployment;
    /**
     * Built only on the frequency-domain path, so it stays null after a time-domain run, and
     * calcSpectrum then receives null.
     */
    private LagFilterBank crossSpectra = null;
    /** Pipe segments between the two loggers, if known. */
    private List<? extends PipeSegment2<?>> pipes = null;
    private ThreadSafeList<CorrelationListener> listeners = new ThreadSafeList<>();
    /**
     * Set in run() from CorrelationMath.sameClockSyncTimes before either correlation routine runs,
     * because both of them read it.
     */
    private boolean isSynchronous;
    private DataCurve spectrum1;
    private DataCurve spectrum2;
    private boolean useTimeDomain = true;
    /**
     * Lag window in seconds, passed on as the maxDelay argument of the correlation;
     * computeDistanceAndPipes derives it, run() may raise it, and a failed NB-IoT timing check
     * sets it to 10.
     */
    private double windowSize;
    private double delay;
    /**
     * When true, checkCompatibility also rejects signals whose read times are a day or more apart;
     * prepare times are checked either way.
     */
    private boolean checkReadDay = true;
    private boolean fromPipes = false;
    private boolean allowCoincidentLoggers = false;
    /**
     * FFT length that correlateTimeDomain passes to correlateSignals; the frequency-domain path
     * does not use it.
     */
    private int fftSize = 8192;
    private boolean filterEnabled = false;
    /**
     * Chooses between trimAligned (true) and padAligned (false) when the blocks of both signals
     * are aligned in the frequency-domain path.
     */
    private boolean useCoarseMode = false;
    /**
     * Passed to CorrelationMath.checkSignal on the NB-IoT path and to filterCorrelator.setMode in
     * the time-domain path.
     */
    private ClientConfig windowType = ClientConfig.DEFAULT;
    private double loggerDistance;
    private double soundVelocity;
    /**
     * Index of the largest value of resultSignal, taken with argMax after each correlation.
     */
    private int maxIndex;
    private DataCurve spectrumSlice;
    private DataCurve resultSignal;
    private FilterCorrelator<DT> filterCorrelator;
    private CorrelationSettings config;
    private FilterCache filterCache;
    /**
     * getDelta() of the cross spectrum at the lag of the correlation peak; set only on the
     * frequency-domain path.
     */
    private double peakValue;
    @Nullable
    private CorrelationSource<DT> result;
    private SectionSource<? extends PipeSegment2<?>> measurementFilter;
    private GridSource<?, ?> dataFilter;
    /** Lower limit for the correlation window. */
    private double maxDelay;
    /** Radius around exclusions. */
    private double exclusionRadius;
    /** Callback for statistics. */
    @NonNull
    private CorrelationCallback statistics = CorrelationCallback.NO_OP;
    /** Optional transform applied to signal blocks. */
    @Nullable
    private SampleTransform sampleTransform;
    /** Error code from a failed NB-IoT timing check. */
    @Nullable
    private TimingException.FaultCode errorInfo;
    /**
     * Offset returned by the last successful NB-IoT checkSignal call, which is also used as that
     * block's alignment offset.
     */
    @Nullable
    private Integer blockCount;

    /**
     * Delegates with allowSwap set to true, so the input with the lower serial number always
     * becomes source1.
     */
    public CorrelationTask(ScheduleProvider<DA, DT, ?> scheduleProvider, double pipeFactor, CorrelationInput<DT> source1,
                           CorrelationInput<DT> source2,
                           @NonNull DataCurve referenceSignal,
                           CorrelationSettings config) {
        this(scheduleProvider, pipeFactor, source1, source2, referenceSignal, config, true);
    }

    /**
     * Takes the signal provider and data filter from scheduleProvider, puts the inputs in order,
     * loads their sync signals and applies the settings; a missing sync signal throws
     * NullPointerException with the missing ID.
     */
    public CorrelationTask(ScheduleProvider<DA, DT, ?> scheduleProvider,
                           double pipeFactor,
                           CorrelationInput<DT> source1,
                           CorrelationInput<DT> source2,
                           @NonNull DataCurve referenceSignal,
                           CorrelationSettings config,
                           boolean allowSwap) {
        this.scheduleProvider = scheduleProvider;
        this.pipeFactor = pipeFactor;
        this.signalProvider = scheduleProvider.getMetadata();
        this.dataFilter = scheduleProvider.getFilter();

        // Example: serial numbers 200 and 100 are swapped, so source1 becomes the input with
        // serial 100; equal serial numbers keep the given order.
        if (allowSwap && source1.getSerialNo2() > source2.getSerialNo2()) {
            CorrelationInput<DT> _src2 = source2;
            source2 = source1;
            source1 = _src2;
        }

        this.source1 = source1;
        this.source2 = source2;
        this.referenceSignal = referenceSignal;

        this.sound1 = source1.getSyncData();
        this.sound2 = source2.getSyncData();
        if (sound1 == null) {
            throw new NullPointerException("Sound signal with ID [" + source1.getSyncId() + "] not found!");
        }
        if (sound2 == null) {
            throw new NullPointerException("Sound signal with ID [" + source2.getSyncId() + "] not found!");
        }
        // Must run after sound1 and sound2 are set, because the AUTO mode in setConfig checks both
        // signals.
        setConfig(config);
    }

    /**
     * Raw-typed callback target for getSegmentsWithCallback; it only fills pipes while they are
     * still null, so pipes set earlier by setPipes or findPipes are kept.
     */
    private void initPipes(List initPipes) {
        if (this.pipes == null) {
            this.pipes = initPipes;
        }
    }

    /**
     * Creates the error for signals with differing block counts.
     *
     * @return error describing the differing block counts
     */
    private DetailedException createDistanceException() {
        return new DetailedException("Correlation not possible different block count", "Different length of correlation signals");
    }

    /**
     * Reads up to 100000 frames of a two-channel WAV file into two arrays, low-pass filters them
     * when loggerFactor > 1, keeps every loggerFactor-th sample and sets both signals' sampling
     * rate to the reduced rate. On IOException the error is logged and both entries of the
     * returned array stay null, which run() turns into a DetailedException.
     */
    private double[][] readWavSignals(SoundSignal2<DT> ss1, SoundSignal2<DT> ss2, String filePath, int loggerFactor) {
        double[][] signals = new double[2][];
        try (WavFileReader wavFileReader = new WavFileReader(new File(filePath))) {
            WavStream wavStream = wavFileReader.getStream();
            // Fixed buffer of 100000 samples per channel; longer files are cut at that point, and
            // copyOf shortens both arrays to the count actually read.
            double[][] samples = {new double[100000], new double[100000]};
            int countReadSamples = wavStream.read(samples);
            samples[0] = Arrays.copyOf(samples[0], countReadSamples);
            samples[1] = Arrays.copyOf(samples[1], countReadSamples);
            int samplingRate = wavFileReader.getFormat().getSampleRate();
            double samTmp = samplingRate;
            ArrayDataCurve wavSignal1 = new ArrayDataCurve(samples[0], 0, 1.0d / samTmp);
            ArrayDataCurve wavSignal2 = new ArrayDataCurve(samples[1], 0, 1.0d / samTmp);
            DataCurve wavSignal1Tmp;
            DataCurve wavSignal2Tmp;

            // Filters below the Nyquist frequency of the reduced rate before samples are dropped.
            // Example: 8000 Hz with factor 4 gives a high index of 8000 / 4 / 2 = 1000 in integer
            // division. prepare and onStart are repeated before the second channel, so each
            // channel gets the same preparation steps.
            if (loggerFactor > 1) {
                FirFilter fir = new FirFilter("filter");
                fir.setLowIndex(0);
                fir.setHighIndex(samplingRate / loggerFactor / 2); // Nyquist
                fir.prepare();
                fir.onStart();
                wavSignal1Tmp = fir.filter(wavSignal1);
                fir.prepare();
                fir.onStart();
                wavSignal2Tmp = fir.filter(wavSignal2);

            } else {
                wavSignal1Tmp = wavSignal1;
                wavSignal2Tmp = wavSignal2;
            }

            // Keeps samples at indices 0, f, 2f, and so on. Example: length 10 with factor 3 gives
            // branchCnt = 3, keeping indices 0, 3 and 6; index 9 would be a fourth value, and the
            // cnt limit stops it.
            int branchCnt = wavSignal1Tmp.getLength() / loggerFactor;
            int lessSamples = Math.min(countReadSamples, wavSignal1Tmp.getLength());
            signals[0] = new double[branchCnt];
            signals[1] = new double[branchCnt];
            for (int i = 0, cnt = 0; i < lessSamples && cnt < signals[0].length; i++) {
                if (i % loggerFactor == 0) {
                    signals[0][cnt] = wavSignal1Tmp.getValue(i);
                    signals[1][cnt] = wavSignal2Tmp.getValue(i);
                    cnt++;
                }
            }
            // Correct sampling rate
            samTmp = samplingRate;
            // The stored sampling rate must match the reduced data, for example 8000 / 4 = 2000
            // Hz, since later steps read it from ss1 and ss2.
            samTmp /= loggerFactor;
            ss1.setSamplingRate(samTmp);
            ss2.setSamplingRate(samTmp);
        } catch (IOException ex) {
            log.error("read WAV failed: {}", ex);
        }
        return signals;
    }

    /**
     * Fills a lag filter bank with one pair of complex spectra for each spectrum index, block by
     * block. Where one side's index range is shorter, a zero curve sized like the first spectrum
     * of s1 stands in for the missing side. It needs at least one block and a first block of s1
     * that is not empty, because it reads s1.getBlocks()[0][0].
     */
    private LagFilterBank buildCrossSpectra(SignalBlockBuilder s1, SignalBlockBuilder s2, double maxDelay) {
        LagFilterBank fb = new LagFilterBank(maxDelay);
        // Without a WAV label, the bank's maximum lag is set to 0.
        if (config.getLabel() == null) {
            fb.setMaxLag(0);
        }
        int blocks = s1.getBlocks().length;
        double[] zero = new double[s1.getBlocks()[0][0].getLength()];
        double delta = s1.getBlocks()[0][0].getDelta();
        // Missing spectra at either side are padded with zero curves
        for (int block = 0; block < blocks; block++) {
            ComplexCurveImpl[] curve1 = s1.getBlocks()[block];
            ComplexCurveImpl[] curve2 = s2.getBlocks()[block];
            int start1 = s1.getBlockIndices()[block];
            int start2 = s2.getBlockIndices()[block];
            // Spans the union of both index ranges. Example: start1 = 2 with 3 curves (2 to 4) and
            // start2 = 0 with 4 curves (0 to 3) loops over i = 0 to 4, padding c1 at 0 and 1 and
            // c2 at 4, for five pushes.
            int start = Math.min(start1, start2);
            int end = Math.max(start1 + curve1.length, start2 + curve2.length);
            for (int i = start; i < end; i++) {
                ComplexCurveImpl c1;
                if (i >= start1 && i < (start1 + curve1.length)) {
                    c1 = curve1[i - start1];
                } else {
                    c1 = new ComplexCurveImpl(zero, zero, 0, delta);
                }
                ComplexCurveImpl c2;
                if (i >= start2 && i < (start2 + curve2.length)) {
                    c2 = curve2[i - start2];
                } else {
                    c2 = new ComplexCurveImpl(zero, zero, 0, delta);
                }
                fb.push(c1, c2);
            }
        }
        return fb;
    }

    /**
     * Rebuilds the cached coefficients when there are none or when matches says they no longer fit
     * the settings and sampling rate; a null band leaves the cache untouched. pipeFactor is passed
     * in as the window parameter alpha.
     */
    private void updateFilterCache(Span band) {
        if (band != null && (filterCache == null
                || filterCache.matches(config, sound1.getSamplingRate()) == false)) {
            filterCache = new FilterCache(band, sound1.getSamplingRate(), pipeFactor);
        }
    }

    /**
     * Correlates the two signals in the frequency domain.
     *
     * @return the offset between the first blocks of both signals
     * @throws DetailedException if loggers are incompatible
     */
    private double correlateFrequencyDomain(double[][] correlationSignals, double maxDelay) throws DetailedException {

        // Built with FilterMode.BEST only when no correlator exists yet; a correlator made
        // earlier, for example by calcSpectrum, is reused with its own mode.
        if (filterCorrelator == null) {
            initCorrelationCalc(FilterMode.BEST);
        }
        SpectrumFilter<?> fs = filterCorrelator.getSettings();
        log.info("Calculating freq domain correlation for [{}] signals ss1 ID [{}] and ss2 ID [{}], band=[{} - {}] Hz, using [{}] filter",
                sound1.getSoundSignalType(), sound1.getId(), sound2.getId(), fs.getMinBoundary_Hz(), fs.getMaxBoundary_Hz(), fs.getFilterType());

        // Indexed as [signal 0 or 1][block][sample]; it holds the block data of both signals after
        // alignment.
        int[][][] signalIndexCube = new int[2][][];
        SignalBlock<DT>[] blocks1 = sound1.getSignalBlocksNonNull();
        SignalBlock<DT>[] blocks2 = sound2.getSignalBlocksNonNull();

        int blockCount1 = blocks1.length;
        int blockCount2 = blocks2.length;
        if (blockCount1 != blockCount2) {
            throw createDistanceException();
        }
        signalIndexCube[0] = new int[blockCount1][];
        signalIndexCube[1] = new int[blockCount1][];
        // Align the block data of both signals by their time offset
        for (int iBlock = 0; iBlock < blockCount1; iBlock++) {
            SignalBlock<DT> b1 = blocks1[iBlock];
            SignalBlock<DT> b2 = blocks2[iBlock];
            int absOffset;
            // If either logger is NB-IoT, the block offset comes from checkSignal. On a
            // TimingException the fault code is kept, windowSize becomes 10 and the block is
            // aligned with offset 0. The maxDelay argument of this call is already fixed, so the
            // new window size only shows through later reads of the field.
            if (ScannerModel.NBIOT == source1.getRadioType() || ScannerModel.NBIOT == source2.getRadioType()) {
                try {
                    blockCount = CorrelationMath.checkSignal(source1, source2, iBlock, signalProvider, windowType);
                    absOffset = blockCount;
                } catch (TimingException e) {
                    errorInfo = e.getErrorType();
                    windowSize = 10;
                    absOffset = 0;
                }
            } else {
                // For all other radio types, the offset comes from the signals' timestamps, and
                // whether the clocks are synchronous is taken into account.
                absOffset = CorrelationMath.calcTimeOffset(sound1, sound2, b1, b2, isSynchronous, getSignalProvider());
            }
            AlignmentUtil aligner = new AlignmentUtil();
            int[] ss1BlockSignalData = b1.getSignalData();
            int[] ss2BlockSignalData = b2.getSignalData();
            statistics.onIndexBlock(1, iBlock, ss1BlockSignalData);
            statistics.onIndexBlock(2, iBlock, ss2BlockSignalData);
            int[][] aligned;
            if (useCoarseMode) {
                aligned = aligner.trimAligned(ss1BlockSignalData, ss2BlockSignalData,
                        absOffset);
            } else {
                aligned = aligner.padAligned(ss1BlockSignalData, ss2BlockSignalData,
                        absOffset);
            }
            signalIndexCube[0][iBlock] = aligned[0];
            signalIndexCube[1][iBlock] = aligned[1];
        }
        statistics.onRawCube(signalIndexCube);
        double[] blocksTimeOffsetAll = CorrelationMath.calcBlockOffsets(sound1, sound2, isSynchronous, getSignalProvider());
        if (blocksTimeOffsetAll == null) {
            throw createDistanceException();
        }
        // In WAV mode the samples read from the file are treated as already aligned, so every
        // block offset is set to zero.
        if (config.getLabel() != null) {
            for (int i = 0; i < blocksTimeOffsetAll.length; i++) {
                blocksTimeOffsetAll[i] = 0d;
            }
        }

        // Despite the names, altSignals2 processes sound1 (callback id 1) with the block offsets,
        // and altSignals1 processes sound2 (callback id 2) with null offsets; the first is passed
        // first everywhere below.
        SignalBlockBuilder altSignals2 = new SignalBlockBuilder(referenceSignal, sampleTransform);
        altSignals2.setCallback(statistics, 1);
        altSignals2.process(sound1, isSynchronous, blocksTimeOffsetAll, correlationSignals[0], signalIndexCube[0], getSignalProvider());

        SignalBlockBuilder altSignals1 = new SignalBlockBuilder(referenceSignal, sampleTransform);
        altSignals1.setCallback(statistics, 2);
        altSignals1.process(sound2, isSynchronous, null, correlationSignals[1], signalIndexCube[1], getSignalProvider());

        spectrum1 = altSignals2.average();
        spectrum2 = altSignals1.average();
        statistics.onPair(spectrum1, spectrum2);

        crossSpectra = buildCrossSpectra(altSignals2, altSignals1, maxDelay);

        if (crossSpectra == null || crossSpectra.getOutputFilters() == null) {
            String userInfo = "Cross spectra could not be calculated when correlating loggers "
                    + source1.getSerialNo2()
                    + " and "
                    + source2.getSerialNo2();
            throw new DetailedException(userInfo, "Spectra calculation failed");
        }
        statistics.onFilters(crossSpectra.getOutputFilters());

        // The returned delay is the difference between the first block offsets of the two
        // builders, not the lag of the correlation peak.
        double blockStart1 = altSignals2.getOffsets()[0];
        double blockStart2 = altSignals1.getOffsets()[0];
        double actualBlockOffsetDiff = blockStart1 - blockStart2;
        filterCorrelator.setListener(statistics);
        // Uses the summed travel time of the pipes set in computeDistanceAndPipes, which run()
        // always calls before this method.
        resultSignal = filterCorrelator.filterAndCorrelate(crossSpectra, spectrum1, spectrum2, soundVelocity, sound1,
                sound2, PipePathUtils.sumTravelTime(pipes), getResult());
        statistics.onOutput(resultSignal);
        // Maps the peak's position to a filter index in the bank; peakValue and spectrumSlice come
        // from the cross spectrum at that lag.
        maxIndex = resultSignal.argMax();
        double position = resultSignal.getPosition(maxIndex);
        int freqIndex = crossSpectra.toArrayIndex(position);
        ComplexCurve spec = crossSpectra.getOutputFilters()[freqIndex];
        peakValue = spec.getDelta();
        spectrumSlice = spec.magnitude();

        return actualBlockOffsetDiff;
    }

    /**
     * Correlates the two inputs with correlateSignals, using a pass band from the settings and
     * cached window coefficients. It then blanks the exclusion zones and returns the delay of the
     * correlation tool's first delay point in seconds.
     */
    private double correlateTimeDomain(double maxDelay) throws DetailedException {
        double sampleRate = sound1.getSamplingRate();
        Span band = getBand(config, sampleRate);
        // A correlator made here uses FilterMode.MANUAL with the band from getBand, and its
        // listener is set right away.
        if (filterCorrelator == null) {
            SpectrumFilter<?> settings = createFilterSpec(FilterMode.MANUAL, band.getFirst(), band.getSecond(), 0);
            filterCorrelator = new FilterCorrelator<>(settings, signalProvider);
            filterCorrelator.setListener(statistics);
        }
        log.debug("Calculating time domain correlation for [{}] signals ss1 ID [{}] and ss2 ID [{}], using [{}] filter",
                sound1.getSoundSignalType(), sound1.getId(), sound2.getId(), filterCorrelator.getSettings().getFilterType());
        // Optimized processing is requested only when the settings name the AMI sensor type.
        boolean optimized = config.getSensor() == OperatingType.AMI;
        updateFilterCache(band);
        // Coefficients are null when no cache exists, which happens when getBand returned null.
        float[] coefficients = (filterCache != null) ? filterCache.coefficients : null;
        filterCorrelator.setMode(windowType);
        resultSignal = filterCorrelator.correlateSignals(source1, source2, coefficients, pipeFactor,
                maxDelay, config.getSegmentCount(), isSynchronous, optimized, fftSize, filterEnabled, sampleTransform);
        statistics.onOutput(resultSignal);
        // Hide exclusions
        for (Double point : exclusionPoints) {
            double[] data = resultSignal.getData();
            int start = (int) Math.floor(((point - exclusionRadius) * sampleRate) + ((data.length - 1) / 2.0));
            int end = (int) Math.ceil(((point + exclusionRadius) * sampleRate) + ((data.length - 1) / 2.0));
            Arrays.fill(data, start, end, 0.0);
        }
        FilteredCorrelator<DT> tdCalc = filterCorrelator.getCorrelationTool();
        Objects.requireNonNull(tdCalc, "Received null tdCalc from CorrelationCalc");
        // Converts the first delay point from samples to seconds, for example 25 samples × 0.001 s
        // = 0.025 s.
        int sampleDelay = tdCalc.getDelayPoint(0);
        double actualBlockOffsetDiff = sampleDelay * resultSignal.getDelta();
        maxIndex = resultSignal.argMax();
        double[] accumulatedData = tdCalc.getAccumulated();
        // copyOf cuts the accumulated data to 128 values or pads it with zeros. The curve spans 0
        // up to half the sampling rate, so 8000 Hz gives 4000 / 128 = 31.25 Hz per bin.
        accumulatedData = Arrays.copyOf(accumulatedData, 128);
        spectrumSlice = new ArrayDataCurve(accumulatedData, 0, sampleRate / 2 / accumulatedData.length);
        return actualBlockOffsetDiff;
    }

    /**
     * Determines the distance and - if available - the pipe items between two loggers.
     *
     * @param loggerPos1 position of logger 1
     * @param loggerPos2 position of logger 2
     * @throws DetailedException if the distance between the loggers is too great because of sound damping
     */
    private void computeDistanceAndPipes(@NonNull GeoPoint loggerPos1, @NonNull GeoPoint loggerPos2) throws DetailedException {

        // Pipes already set through setPipes are kept; otherwise findPipes looks up the connection
        // between the two device IDs.
        ViewSource<DT> grid = scheduleProvider.getViews();
        int nodeId1 = source1.getDeviceId();
        int nodeId2 = source2.getDeviceId();

        if (pipes == null) {
            pipes = findPipes(grid, nodeId1, nodeId2);
        }

        // The measured-path result is used only for the window size; its callback fills pipes only
        // if no pipes were found.
        List pipesFiltered = null;
        if (measurementFilter != null) {
            pipesFiltered = PipePathUtils.getSegmentsWithCallback(measurementFilter, nodeId1, nodeId2,
                    (measuredPipes) -> {
                        initPipes(measuredPipes);
                    });
        }

        // Without pipes, the straight-line distance between the positions is used; with pipes,
        // their summed length is used.
        if (pipes == null) {
            loggerDistance = GeoUtils.distance(loggerPos1, loggerPos2);
        } else {
            loggerDistance = PipePathUtils.totalPipeLength(pipes);
        }

        // Reference pipe from the settings: its length caps the allowed logger distance unless the
        // settings are marked one-sync. This call needs config to be non-null.
        PipeSegment2<?> pipe = getPipe();
        double maxPipeLength = pipe.getPipeLength();
        if (loggerDistance > maxPipeLength && (config == null || !config.isOneSync())) {
            throw new DetailedException("loggers too far to get a correlation because of sound damping",
                    "Loggers too far apart");
        }

        // If no pipes exists between the two loggers, an "artificial" segment is generated.
        if (pipes == null) {

            // find nodes for loggers
            PipeSegment2<DT> ps = grid.newPipeSegment(grid.createPipeNode(loggerPos1, null), grid.createPipeNode(loggerPos2, null), null);
            // The segment built between the two positions copies diameter, material and sound
            // velocity from the reference pipe and takes the logger distance as its length.
            ps.setDiameterMm(pipe.getDiameterMm());
            ps.setMaterial(pipe.getMaterial());
            ps.setSoundVelocity(pipe.getSoundVelocity());
            ps.setPipeLength(loggerDistance);
            pipes = Collections.singletonList(ps);

            // Round trip over at most three times the logger distance (limited by the pipe length), with a 1.2 safety factor.
            windowSize = 2 * Math.min(loggerDistance * 3, maxPipeLength) / (soundVelocity = pipe.getSoundVelocity()) * 1.2;
            // Example: at 4000 Hz the window is at least 50 / 4000 = 0.0125 s.
            double minWindowSize = 1d / sound1.getSamplingRate() * 50; // At least 50 sampling intervals
            if (windowSize < minWindowSize) {
                windowSize = minWindowSize;
            }
            fromPipes = false; // No pipes found

        } else {
            // Twice the travel time with the same 1.2 factor; a 0.25 s travel time gives 0.6 s.
            // The velocity is averaged over all found pipes, even when the travel time came from
            // the measured path.
            windowSize = 2 * PipePathUtils.sumTravelTime(pipesFiltered == null ? pipes : pipesFiltered) * 1.2;
            soundVelocity = PipePathUtils.averageSoundVelocity(pipes);
            fromPipes = true;
        }
    }

    // Check compatibility of sound signals
    private void checkCompatibility(SoundSignal2<DT> ss1, SoundSignal2<DT> ss2) throws DetailedException {
        // The checks run in order and the first one that fails throws: sampling rate, then logger
        // types, then prepare and read days, then block presence, block counts and block start
        // times.
        double sampleRate1 = ss1.getSamplingRate();
        if (sampleRate1 == 0) {
            throw new DetailedException("wrong sample rate " + sampleRate1);
        }

        double sampleRate2 = ss2.getSamplingRate();
        if (sampleRate1 != sampleRate2) {
            throw new DetailedException("incompatible sample rates " + sampleRate1 + " " + sampleRate2);
        }

        // Both devices are cast to LoggerDevice. The set holds one model when both types are
        // equal, so size() > 1 means NB-IoT is mixed with another model.
        EnumSet<ScannerModel> scannerModels = EnumSet.of(((LoggerDevice) ss1.getMeasurement().getDeployment().getDevice()).getType(),
                ((LoggerDevice) ss2.getMeasurement().getDeployment().getDevice()).getType());
        if (scannerModels.contains(ScannerModel.NBIOT) && scannerModels.size() > 1) {
            throw new DetailedException("NB-IoT loggers are not compatible with other loggers");
        }

        // 86400 seconds is one day; a gap of exactly one day is already rejected.
        if (Math.abs(getSignalProvider().secondsBetween(ss2.getPrepareTime(), ss1.getPrepareTime())) >= 86400) {
            throw new DetailedException("Sound signals were prepared on different days");
        }

        if (checkReadDay && Math.abs(getSignalProvider().secondsBetween(ss2.getReadTime(), ss1.getReadTime())) >= 86400) {
            throw new DetailedException("Sound signals were read on different days");
        }

        SignalBlock<DT>[] blocks1;
        SignalBlock<DT>[] blocks2;
        blocks1 = ss1.getSignalBlocks();
        if (blocks1 == null) {
            throw new DetailedException("Blocks of sound signal 1 are null",
                    "The preconditions for correlating these signals were not met. Please contact ExampleCorp.");
        }
        blocks2 = ss2.getSignalBlocks();
        if (blocks2 == null) {
            throw new DetailedException("Blocks of sound signal 2 are null",
                    "The preconditions for correlating these signals were not met. Please contact ExampleCorp.");
        }
        if (blocks1.length != blocks2.length) {
            throw new DetailedException("Different blocks length between the 2 signals",
                    "The preconditions for correlating these signals were not met. Please contact ExampleCorp.");
        }
        // The comparison is strict, so blocks starting exactly 4 seconds apart still pass.
        long maxTolerance = 4; // seconds
        for (int i = 0; i < blocks1.length; i++) {
            if (Math.abs(getSignalProvider().secondsBetween(blocks1[i].getMeasStartTime(), blocks2[i].getMeasStartTime())) > maxTolerance) {
                throw new DetailedException("Different start time block " + i,
                        "The preconditions for correlating these signals were not met. Please contact ExampleCorp.");
            }
        }
    }

    /**
     * The new band comes from dataFilter, which the constructor took from scheduleProvider.
     */
    private SpectrumFilter<?> createFilterSpec(FilterMode type, double lowBand, double highBand, int iTapDegree) {
        SpectrumFilter<?> result = dataFilter.newFilterBand();
        result.setFilterType(type);
        result.setMinBoundary_Hz(lowBand);
        result.setMaxBoundary_Hz(highBand);
        result.setSpectrumIndex(iTapDegree);
        return result;
    }

    /**
     * Returns null for null settings. getDiameter serves as the lower bound (default 0) and
     * getFrequency as the upper bound (default half the sampling rate). Example: 8000 Hz with
     * neither set gives [0, 4000].
     */
    public static Span getBand(CorrelationSettings config, double sampleRate) {
        if (config == null) {
            return null;
        }
        double lowerBound = (config.getDiameter() != null) ? config.getDiameter() : 0f;
        double upperBound = (config.getFrequency() != null) ? config.getFrequency() : sampleRate / 2f;
        return new Span(lowerBound, upperBound);
    }

    public List<? extends PipeSegment2<?>> getPipes() {
        return pipes;
    }

    protected SoundSignal2<DT> getSound1() {
        return sound1;
    }

    protected SoundSignal2<DT> getSound2() {
        return sound2;
    }

    @Nullable
    public CorrelationSource<DT> getResult() {
        return result;
    }

    boolean isSynchronous() {
        return isSynchronous;
    }

    public boolean isFromPipes() {
        return fromPipes;
    }

    public boolean isTimeDomain() {
        return useTimeDomain;
    }

    /**
     * As a side effect it stores the connection in deployment. It returns a new list of that
     * connection's segments, or null when the two nodes have no connection.
     */
    protected List<? extends PipeSegment2<?>> findPipes(ViewSource<?> viewSource,
                                                        int nodeId1, int nodeId2) {
        deployment = viewSource.findLoggerConnection(nodeId1, nodeId2);
        if (deployment != null) {
            int depId = deployment.getId();
            return new ArrayList<>(viewSource.findSegmentsForConnection(depId));
        }
        return null;
    }

    /**
     * Counts the abort and passes the message to each listener through onMessage, iterating over
     * the array from toArray instead of the list itself.
     */
    protected void notifyAborted(@NonNull String message) {
        int val = runnablesAbortedCount.incrementAndGet();
        log.debug("runnablesAborted {}", val);
        CorrelationListener[] ll = listeners.toArray(CorrelationListener.class);
        for (CorrelationListener l : ll) {
            l.onMessage(message);
        }
    }

    /**
     * Counts the completion and passes the result to each listener through onResult.
     */
    protected void notifyCompleted(@NonNull SignalPairCorrelation<?> result) {
        int val = runnablesCompletedCount.incrementAndGet();
        log.debug("runnablesCompleted {}", val);
        CorrelationListener[] ll = listeners.toArray(CorrelationListener.class);
        for (CorrelationListener l : ll) {
            l.onResult(result);
        }
    }

    /**
     * Null settings mean AUTO. AUTO uses the frequency domain only when bothNoHighCompression is
     * true for the two signals; otherwise it uses the time domain. Later settings changes do not
     * rebuild an existing filterCorrelator.
     */
    protected void setConfig(CorrelationSettings config) {
        this.config = config;
        CorrelationDomain domain = (config == null) ? CorrelationDomain.AUTO : config.getMode();
        switch (domain) {
            case AUTO:
                useTimeDomain = !CorrelationUtil.bothNoHighCompression(sound1, sound2);
                break;
            case FREQUENCY:
                useTimeDomain = false;
                break;
            case TIME:
                useTimeDomain = true;
                break;
        }
    }

    /**
     * Replaces any existing correlator without setting its listener; correlateFrequencyDomain sets
     * the listener before filtering. It needs config to be non-null, because getBand returns null
     * for null settings.
     */
    protected void initCorrelationCalc(FilterMode mode) {
        double sampleRate = sound1.getSamplingRate();
        Span band = getBand(config, sampleRate);
        SpectrumFilter<?> spec = createFilterSpec(mode, band.getFirst(), band.getSecond(), 0);
        filterCorrelator = new FilterCorrelator<>(spec, signalProvider);
    }

    public void setWindowSize(double windowSize) {
        this.windowSize = windowSize;
    }

    public void setFftSize(int fftSize) {
        this.fftSize = fftSize;
    }

    public void setFilterEnabled(boolean enable) {
        this.filterEnabled = enable;
    }

    public void setMeasurementFilter(SectionSource<? extends PipeSegment2<?>> measurementFilter) {
        this.measurementFilter = measurementFilter;
    }

    protected void setDistance(double distance) {
        this.loggerDistance = distance;
    }

    public void setFromPipes(boolean fromPipes) {
        this.fromPipes = fromPipes;
    }

    public void setPipes(List<? extends PipeSegment2<?>> pipes) {
        this.pipes = pipes;
    }

    protected void setSoundVelocity(double soundVelocity) {
        this.soundVelocity = soundVelocity;
    }

    public void setFilterCache(FilterCache spectralRange) {
        this.filterCache = spectralRange;
    }

    /**
     * Falls back to a correlator with FilterMode.NONE and a zero band. crossSpectra and the two
     * spectra are set only by a frequency-domain run.
     */
    protected DataCurve calcSpectrum() {

        if (filterCorrelator == null) {
            SpectrumFilter<?> settings = createFilterSpec(FilterMode.NONE, 0, 0, 0);
            filterCorrelator = new FilterCorrelator<>(settings, signalProvider);
        }
        return filterCorrelator.filter(crossSpectra, spectrum1, spectrum2);
    }

    DataCurve getSpectrum1() {
        return spectrum1;
    }

    DataCurve getSpectrum2() {
        return spectrum2;
    }

    double getWindowSize() {
        return windowSize;
    }

    protected CorrelationSettings getConfig() {
        return config;
    }

    @Nullable
    public DataCurve getResultSignal() {
        return resultSignal;
    }

    protected DataCurve getSpectrumSlice() {
        return spectrumSlice;
    }

    protected FilterCorrelator<DT> getCorrelationCalc() {
        return filterCorrelator;
    }

    LagFilterBank getCrossSpectra() {
        return crossSpectra;
    }

    public AxisType<?, DT, ?> getSignalProvider() {
        return signalProvider;
    }

    /**
     * Reads the pipe from the settings, so config must not be null.
     */
    protected PipeSegment2<?> getPipe() {
        return config.getPipe();
    }

    /**
     * Steps in order: WAV loading when the settings carry a label, compatibility checks, the
     * coincidence check, distance and window, the onFinished hook, window override, clock sync and
     * then correlation. A DetailedException sends its user message to listeners; any other
     * RuntimeException is logged with its stack trace and reported as an internal error.
     */
    @Override
    public void run() {
        try {
            int val = runnablesStartedCount.incrementAndGet();
            log.debug("runnablesStarted [{}]", val);
            StopWatch sw = new StopWatch();
            sw.start();
            double[][] correlationSignals = new double[2][];
            // The settings label is used as a WAV file path; factor 1 skips filtering and keeps
            // every sample.
            if (config != null) {
                String strategyLabel = config.getLabel();
                if (strategyLabel != null) {
                    correlationSignals = readWavSignals(sound1, sound2, strategyLabel, 1);
                    if (correlationSignals[0] == null || correlationSignals[1] == null) {
                        throw new DetailedException("WAV file could not be read: " + strategyLabel,
                                "WAV file could not be read");
                    }
                }
            }
            checkCompatibility(sound1, sound2);
            GeoPoint loggerPos1 = getPosition1();
            GeoPoint loggerPos2 = getPosition2();

            // Only an exact zero distance is rejected, which happens when both positions are
            // identical; setting allowCoincidentLoggers skips this check.
            if (!allowCoincidentLoggers && GeoUtils.distance(loggerPos1, loggerPos2) == 0.0) {
                throw new DetailedException("Loggers deployed one above the other (missing coordinates?)",
                        "Loggers deployed one above the other (missing coordinates?)");
            }

            computeDistanceAndPipes(loggerPos1, loggerPos2);
            // Hook for subclasses, called after distance, pipes and window are known and before
            // any correlation.
            onFinished();

            // Example: a 0.4 s window with maxDelay 0.6 s becomes 0.6 s; a larger window is kept.
            if (maxDelay > windowSize) {
                windowSize = maxDelay; // override
            }

            isSynchronous = CorrelationMath.sameClockSyncTimes(sound1, sound2, getSignalProvider());

            if (useTimeDomain) {
                delay = correlateTimeDomain(windowSize);
            } else {
                delay = correlateFrequencyDomain(correlationSignals, windowSize);
            }

            sw.lap();
            // Format for the debug log, with up to two decimal places and an exponent.
            DecimalFormat df = new DecimalFormat("0.##E0");
            if (log.isDebugEnabled()) {
                log.debug("Correlated loggers ser# {}-{} in {}ms; max={} at dt={}s (index {}) isOneSync={} delay={}s",
                        source1.getSerialNo2(), source2.getSerialNo2(),
                        sw.getElapsed(), df.format(Math.abs(resultSignal.getValue(maxIndex))), df.format(resultSignal.getPosition(maxIndex)),
                        maxIndex, isSynchronous, df.format(delay));
            }
        } catch (DetailedException ex) {
            String errorInfo = "CalculationException when correlating loggers " + "[" + source1.getSerialNo2() + "]" + " and " + "[" + source2.getSerialNo2() + "]";
            errorInfo += ": " + DetailedException.class.getName() + ": " + ex.getMessage();
            log.info(errorInfo);
            notifyAborted(ex.getUserMessage());
        } catch (RuntimeException ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String time = sound1 == null ? "unknown" : String.valueOf(sound1.getMeasStartTime());
            String errorInfo = "RuntimeException when correlating loggers " + source1.getSerialNo2() + " and " + source2.getSerialNo2() + " on " + time;
            errorInfo += ": " + ex.getClass().getName() + ": " + ex.getMessage();
            errorInfo += ": " + sw.toString();
            log.error(errorInfo);
            notifyAborted("Internal error occurred while calculating correlation.");
        }
    }

    public ThreadSafeList<CorrelationListener> getListeners() {
        return listeners;
    }

    protected PipeItem getDeployment() {
        return deployment;
    }

    public CorrelationInput<DT> getSource1() {
        return source1;
    }

    public CorrelationInput<DT> getSource2() {
        return source2;
    }

    protected double getDistance() {
        return loggerDistance;
    }

    @NonNull
    protected GeoPoint getPosition1() {
        return GeoPoint.fromLocation(source1);
    }

    @NonNull
    protected GeoPoint getPosition2() {
        return GeoPoint.fromLocation(source2);
    }

    /**
     * Empty by default; run() calls it once, after computeDistanceAndPipes.
     */
    protected void onFinished() {
    }

    /**
     * Holds window coefficients from FilteredCorrelator.kaiserWindowCoefficients together with the
     * band and sampling rate they were made for, so updateFilterCache can reuse them.
     * correlateTimeDomain reads the package-private coefficients field directly.
     */
    public static class FilterCache {

        /** Lower bound. */
        private final double bandLow;

        /** Upper bound. */
        private final double bandHigh;

        /** Transform coefficients. */
        float[] coefficients;

        /** Sampling rate. */
        private final double samplingRate;

        /**
         * @param band range
         * @param samplingRate sampling rate
         */
        public FilterCache(Span band, double samplingRate) {
            this(band, samplingRate, 6.764);
        }

        /**
         * @param settings correlation settings
         * @param samplingRate sampling rate
         * @return true if coefficients match
         */
        public boolean matches(CorrelationSettings settings, double samplingRate) {
            // Returns true when the settings name neither bound and there are no coefficients.
            // Otherwise it needs the sampling rate and both bounds from getBand to equal the
            // cached values exactly. Example: a cache built at 8000 Hz for [0, 4000] matches
            // settings with no bounds at 8000 Hz, but not at 4000 Hz. settings must not be null.
            if (settings.getDiameter() == null
                    && settings.getFrequency() == null
                    && coefficients == null) {
                return true;
            }
            Span band = getBand(settings, samplingRate);
            if (this.samplingRate != samplingRate
                    || bandLow != band.getFirst()
                    || bandHigh != band.getSecond()) {
                return false;
            }
            return true;
        }

        /**
         * Initialize filter cache.
         *
         * @param band range
         * @param samplingRate sampling rate
         * @param alpha window parameter
         */
        public FilterCache(Span band, double samplingRate, double alpha) {
            // Bounds and sampling rate are stored so that matches can compare them later.
            bandLow = band.getFirst();
            bandHigh = band.getSecond();
            this.samplingRate = samplingRate;
            coefficients = FilteredCorrelator.kaiserWindowCoefficients(band, samplingRate, alpha);
        }
    }

    /**
     * Transform applied to block data; a task passes it to SignalBlockBuilder on the frequency
     * path and to correlateSignals on the time path.
     */
    public interface SampleTransform {

        /**
         * @param block signal block data
         * @param typeCode second argument of the transform
         * @return transformed signal block.
         */
        @NonNull
        int[] transform(@NonNull int[] block, double typeCode);
    }
}
