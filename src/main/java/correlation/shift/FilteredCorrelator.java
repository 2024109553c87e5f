package correlation.shift;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.axis.AxisType;
import app.chart.ArrayDataCurve;
import app.chart.DataCurve;
import app.config.ClientConfig;
import app.convert.ArrayConverter;
import app.device.type.ScannerModel;
import c.a.a.h.errors.DetailedException;
import app.filter.correlation.CorrelationCallback;
import app.filter.correlation.CorrelationInput;
import app.filter.correlation.CorrelationMath;
import app.filter.correlation.CorrelationTask;
import app.fingerprint.ChromaFingerprinter;
import app.fingerprint.FingerprintComparator;
import app.func.Function;
import app.measurement.signal.SignalBlock;
import app.measurement.signal.SoundSignal2;
import app.stats.Geometry;
import app.stats.Span;
import c.a.a.g.j.window.KaiserWindow;
import c.a.a.g.j.window.WindowedFirDesign;
import c.a.a.g.timing.StopWatch;
import melbetix.soundsignal.SoundSignalType;
import melbetix.timing.TimingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Correlates the signal blocks of two {@link SoundSignal2} instances.
 */
public final class FilteredCorrelator<DT> {

  private final static Logger LOG =
      LoggerFactory.getLogger(FilteredCorrelator.class);
  private final static Logger LOG_BLOCKS =
      LoggerFactory.getLogger(FilteredCorrelator.class);

  private final AxisType<?, DT, ?> dataSource;
  private double[] accumulated = new double[256];

  private int[] delayPoints;

  private int numProducts;
  private boolean integerOk;

  private ClientConfig correlationMode = ClientConfig.DEFAULT;
  private TimingException.FaultCode lastError;

  @NonNull
  private CorrelationCallback window = CorrelationCallback.NO_OP;

  /** Total time spent in {@link #correlate} */
  long totalElapsed = 0L;
  /** Time spent comparing the last signal block */
  long lastCalcTime = 0L;

  public FilteredCorrelator(AxisType<?, DT, ?> dataSource) {
    this.dataSource = dataSource;
  }
  
  private static final int FILTER_LENGTH_MULTIPLIER = 6;

  public static float[] kaiserWindowCoefficients(Span freqRange, double samplingFreq, double kaiserBeta) {
    // Tap count of the band-pass filter, 6 * 40 + 1 = 241. It is odd so the filter has a centre
    // tap. The same expression sizes calcCorrLength and the filter pass in correlate, so all of
    // them must change together.
    final int DEGREE = FILTER_LENGTH_MULTIPLIER * 40 + 1;
    final double HALF_N_FREQ = samplingFreq / 2;
    double fromFreqHz = freqRange.getFirst();
    double toFreqHz = freqRange.getSecond();
    // Band edges above the Nyquist frequency are capped at half the sampling rate. For example, at
    // 4000 Hz both edges are limited to 2000 Hz.
    fromFreqHz = fromFreqHz > HALF_N_FREQ ? HALF_N_FREQ : fromFreqHz;
    toFreqHz = toFreqHz > HALF_N_FREQ ? HALF_N_FREQ : toFreqHz;

    KaiserWindow kaiserWindow = new KaiserWindow(kaiserBeta);
    double[] kaiser = kaiserWindow.computeWindow(DEGREE);
    double[] filterVals = WindowedFirDesign.windowedBandPass
        (kaiser, fromFreqHz, toFreqHz, samplingFreq);
    LOG.debug("TD filter window coefficients params: kaiser beta [{}]; from [{}]; to [{}] Hz; samplFreq [{}] Hz",
        kaiserBeta, fromFreqHz, toFreqHz, samplingFreq );
    return ArrayConverter.doublesToFloats(filterVals);
  }
  
  /**
   * Calculate the filter length; consider some limits such as :
   * maximum filter length (optional) leaving at least 511 values for the products
   * and a minimum of 401 values.
   * Calculated filter lengths are always odd
   */
  public static int oddWindowLength (double corrLength, double samplingFreq, Integer maxFilterLength) {
    // Example: 0.1 s at 4000 Hz gives 400, which is raised to the 401 minimum. With a maximum of
    // 2000 the upper bound is 1489. An even result such as 500 drops to 499.
    int filterLength = (int) Math.round(corrLength * samplingFreq);
    filterLength = maxFilterLength == null ?
        Math.max(filterLength, 401) :
        Geometry.clamp(filterLength, 401, maxFilterLength - 511);
    filterLength = filterLength % 2 == 0 ? filterLength - 1 : filterLength;

    return filterLength;
  }

  /**
   * Verifies that both blocks have been recorded at the same time.
   * @throws DetailedException if the start times differ by more than 3
   */
  private void checkSignalTimes(SignalBlock<DT> signal1, SignalBlock<DT> signal2) throws DetailedException {
    DT meas_start_time_1 = signal1.getMeasStartTime();
    DT meas_start_time_2 = signal2.getMeasStartTime();
    
    // The comparison is absolute, so block order does not matter; up to 3 seconds of skew is
    // accepted.
    if(Math.abs( dataSource.secondsBetween(meas_start_time_2, meas_start_time_1)) > 3) {
      LOG.warn("Cannot correlate signal blocks {} and {}: signals have been recorded at different times", signal1, signal2);
      throw new DetailedException("incompatibleMeasTimeError", "correlation signal recorded at different times");
    }
  }

  
  /**
   * Algorithm:
   * The signal data blocks of both signals are matched and correlated; the correlation
   * results of the blocks are summed together, optionally filtered, and averaged over the
   * blocks used.
   * @param mainLogger - Main 'control' correlation signal (typically 1)
   * @param secondLogger - Second correlation signal (typically 2)
   * @param freqRange - The low and high frequency values to be selected for the filter to be
   *                    applied to the correlation values. Giving a null range will not
   *                    apply any filter.
   * @param kaiserBeta - The beta parameter of the kaiser window for the band-pass filter
   * @param maxProducts - The maximum number of correlation products to be calculated
   * @throws DetailedException if the signals have been recorded at different times
   * @return the averaged correlation curve
   */
  public DataCurve correlate(
      CorrelationInput<DT> mainLogger, CorrelationInput<DT> secondLogger,
      Span freqRange, double kaiserBeta, float[] filter, double corrLength, int twinWin, boolean syncCorr,
      boolean zeroDelay, int maxProducts, boolean fpComparison, 
      @Nullable CorrelationTask.SampleTransform sampleTransform) throws DetailedException {

    StopWatch stopWatch = new StopWatch();
    stopWatch.start();

    // Define the main signal reference
    SoundSignal2<DT> mainSignal = mainLogger.getSyncData();
    // Define the second signal reference
    SoundSignal2<DT> secondSignal = secondLogger.getSyncData();
    int measDuration = mainSignal.getMeasDuration();
    double samplFreq = mainSignal.getSamplingRate();
    boolean useFilter = freqRange != null;
    // Construct the coefficient array if needed
    if(useFilter && filter == null) {
      filter = kaiserWindowCoefficients(freqRange, samplFreq, kaiserBeta);
    }
    // Determine the total number of values of signal data and log it
    int dataValues = (int) Math.round(measDuration * samplFreq);
    LOG.debug("Number of signal values [{}]", dataValues);
    Integer fixedDelay = null;
    // Determine a fixed time delay between the two signals or save the error
    if (ScannerModel.NBIOT == mainLogger.getRadioType() ||
        ScannerModel.NBIOT == secondLogger.getRadioType()) {
      // NBIoT signals
      try {
        // For NBIoT, one delay is used for every block. If the check fails, the error is kept,
        // fixedDelay stays null so each block gets its own offset, and the window length is forced
        // to 10.
        fixedDelay = CorrelationMath.checkSignal(mainLogger, secondLogger, 0,
            dataSource, correlationMode);
      } catch (TimingException ex) {
        lastError = ex.getErrorType();
        corrLength = 10;
      }
    }
    
    // Check whether the two signals are compatible
    integerOk = CorrelationMath.isCompatible(mainLogger, secondLogger, fixedDelay);

    // Define the gross length of the array to be returned
    int calcCurveLength = oddWindowLength (
        corrLength, samplFreq, dataValues) + twinWin;
   
    LOG.debug("Number of curve values [{}]", calcCurveLength);
    
    /* Add the filter length to the calculation length */
    int calcCorrLength = useFilter ?
        calcCurveLength + (FILTER_LENGTH_MULTIPLIER * 40 + 1) -1 : calcCurveLength;

    LOG.debug("Number of correlation values [{}]", calcCorrLength);

    SignalBlock[] mainBlocks = mainSignal.getSignalBlocksNonNull();
    SignalBlock[] secondBlocks = secondSignal.getSignalBlocksNonNull();
    window.onBlockPairs(mainBlocks, secondBlocks);
    
    // onBlockPairs sees the original blocks; onSignalBlocks then sees the transformed ones used
    // from here on.
    if (sampleTransform != null) {
      final double rate = samplFreq;
      Function<int[], int[]> fn = samples -> sampleTransform.transform(samples, rate);
      mainBlocks = ShiftedSignalBlock.shiftAll(mainBlocks, fn);
      secondBlocks = ShiftedSignalBlock.shiftAll(secondBlocks, fn);
      window.onSignalBlocks(mainBlocks, secondBlocks);
    }

    /* Correlate all the blocks */
    final int lastBlock = Math.min(mainBlocks.length, secondBlocks.length) - 1;
    delayPoints = new int[lastBlock + 1];
    
    // Calc the time delays for all blocks
    int maxDelayPoints = 0;
    // All delays are found before any correlation, because the largest delay limits the product
    // count for every block. A time mismatch in any pair aborts the whole call.
    for (int radioBlock = 0; radioBlock <= lastBlock; radioBlock++) {
      // Check that two blocks can be correlated: all blocks should fulfill this condition,
      // otherwise an exception is thrown
      checkSignalTimes(mainBlocks[radioBlock], secondBlocks[radioBlock]);
      if (zeroDelay) {
        delayPoints[radioBlock] = 0;
      } else {
        if (fixedDelay == null) {
          this.delayPoints[radioBlock] = CorrelationMath.calcTimeOffset
              (mainSignal, secondSignal, mainBlocks[radioBlock], secondBlocks[radioBlock],
                  syncCorr, dataSource);
        } else {
          this.delayPoints[radioBlock] = fixedDelay;
        }
      }
      if (Math.abs(delayPoints[radioBlock]) > maxDelayPoints) {
        maxDelayPoints = Math.abs(this.delayPoints[radioBlock]);
      }
    }

    // Calculate the number of products to be used in the correlation
    int maxProducts2 = mainBlocks[0].getNumSignalValues() - maxDelayPoints;
    int winInBothDirs = calcCorrLength / 2;
    
    this.numProducts = maxProducts2 - winInBothDirs;
    numProducts = Geometry.clamp(numProducts, 511, maxProducts);
    // numProducts must be odd
    this.numProducts = numProducts % 2 == 0 ? numProducts - 1 : numProducts;

    /* Logging the signal key parameters */
    LOG.debug("Number of correlation products [{}]", numProducts);
    LOG.debug("Sampling frequency [{}]", samplFreq);
    LOG.debug("Correlation length [{}]", corrLength);
    LOG.debug("PrepareTime     - Signal 1: [{}] - Signal 2: [{}]", mainSignal.getPrepareTime(), secondSignal.getPrepareTime());
    LOG.debug("PrepareTimeDiff - Signal 1: [{}] - Signal 2: [{}]", mainSignal.getPrepareTimeDiff(), secondSignal.getPrepareTimeDiff());
    LOG.debug("ReadTime        - Signal 1: [{}] - Signal 2: [{}]", mainSignal.getReadTime(), secondSignal.getReadTime());
    LOG.debug("ReadTimeDiff    - Signal 1: [{}] - Signal 2: [{}]", mainSignal.getReadTimeDiff(), secondSignal.getReadTimeDiff());

    /* Initialize the results array */
    float[] curveValues = new float[calcCurveLength];
    int corrFactor = 0;
    // Transform for the accumulated frames
    ChromaFingerprinter cf = new ChromaFingerprinter();
    
    // Correlate
    for(int blockNo = 0; blockNo <= lastBlock; ++blockNo) {
      LOG.debug("Processing signal block #{}", blockNo);
      
      // Get the blocks to be correlated
      SignalBlock mainBlock = mainBlocks[blockNo];
      SignalBlock secondBlock = secondBlocks[blockNo];
      int valuesInBlock = mainBlock.getNumSignalValues();
      LOG_BLOCKS.debug("MeasTime        - Signal 1: [{}] - Signal 2: [{}] (signal block {})",
              mainBlock.getMeasStartTime(),
              secondBlock.getMeasStartTime(), blockNo);
      LOG_BLOCKS.debug("MeasDelay       - Signal 1: [{}] - Signal 2: [{}] (signal block {})",
              mainBlock.getMeasDelay(), secondBlock.getMeasDelay(), blockNo);

      // These starts centre both windows in the block, offset by delay plus half window. Example:
      // 8192 values, delay 100, 4095 products, 369 half window give startA 1814 and startB 2283,
      // which are 469 apart.
      final int startA = (valuesInBlock - delayPoints[blockNo] - numProducts - winInBothDirs) / 2;
      final int startB = (valuesInBlock + delayPoints[blockNo] - numProducts + winInBothDirs) / 2;

      LOG_BLOCKS.debug("DelayPoints:    [{}] (signal block {})", delayPoints, blockNo);
      LOG_BLOCKS.debug("startA:     [{}] (signal block {})", startA, blockNo);
      LOG_BLOCKS.debug("startB:     [{}] (signal block {})", startB, blockNo);

      /* Fill the correlation values for a particular signal block; these are used in the
      * final correlation curve */
      // First calculate the crude correlation
      final float[] corrBuffer;

      try {
        LOG.debug("Filling correlation buffer", blockNo);
        StopWatch sw = new StopWatch();
        sw.start();
        corrBuffer = new float[calcCorrLength];
        // Select the comparator
        FingerprintComparator fp;
        // The long comparator is used only when both signals are highly compressed.
        if (fpComparison) {
          // Use fine grain comparator for two highly compressed signals
          fp = mainSignal.getSoundSignalType() == SoundSignalType.HIGH_COMPR && secondSignal.getSoundSignalType() == SoundSignalType.HIGH_COMPR ?
              FingerprintComparator.LONG_COMPARATOR : FingerprintComparator.FLOAT_COMPARATOR;
        } else {
          // Use default comparator
          fp = FingerprintComparator.FLOAT_COMPARATOR;
        }
        // Call the fingerprint comparator
        fp.compare(mainBlock, secondBlock, startA, startB, corrBuffer,
            calcCorrLength, numProducts, true);
        // The callback receives the unfiltered buffer.
        window.onFloatBlock(blockNo, delayPoints[blockNo], corrBuffer);
        lastCalcTime = sw.lap();
        if (useFilter) {
          float[] filterResults = new float[calcCurveLength];
          LOG.debug("Filter on: applying filter values");
          // The 241 coefficients slide over corrBuffer to produce calcCurveLength outputs; 241
          // must match DEGREE.
          FingerprintComparator.FLOAT_COMPARATOR.compareRange(corrBuffer, filter, 0, 0, filterResults,
              calcCurveLength, FILTER_LENGTH_MULTIPLIER * 40 + 1, false);
          
          for (int i = 0; i < calcCurveLength; i++) {
            // Accumulate
            curveValues[i] += filterResults[i] * (FILTER_LENGTH_MULTIPLIER * 40 + 1);
          }
        } else {
          // Accumulate alone
          for (int i = 0; i < calcCurveLength; i++) {
            // Accumulate
            curveValues[i] += corrBuffer[i];
          }
        }
        
        // Only blocks that compared without error count toward the average; a failed block adds
        // nothing to the curve.
        corrFactor++;         // Count the blocks used
        
      } catch (FingerprintComparator.ComparisonException ex) {
        /* Error in calculating the time delays between signals */
        LOG.warn("Loggers [{}]/[{}], start time [{}]: Time delay between signals NOT OK for block #{}: not using this block for correlation",
                mainLogger.getSerialNo2(), secondLogger.getSerialNo2(), mainSignal.getMeasStartTime(), blockNo);
      }
    }
    // With every block rejected there is nothing to average; this also keeps the division below
    // from using zero.
    if (corrFactor == 0) {
      throw new DetailedException("incompatibleMeasTimeError", "incompatible correlation recording times");
    }

    double[] accumulator1 = new double[256];
    double[] accumulator2 = new double[256];
    // Frames are 256 values and are taken in pairs, with indices wrapping around the curve. A
    // curve shorter than 256 still yields one frame. Example: 499 values give one pass in which
    // only the first frame, 0..255, is added. 1100 values give 4 frames, so two passes each add
    // both frames.
    int numFrames = calcCurveLength / 256;
    if (numFrames == 0 && calcCurveLength > 0) numFrames = 1;
    for (int currFrame = 0; currFrame < (numFrames + 1) / 2; currFrame++) {
      // Fill one frame in each accumulator
      for (int i = 0; i < 256; i++) {
        int offset = currFrame * 256 * 2;
        accumulator1[i] = curveValues[(i + offset) % calcCurveLength];
        accumulator2[i] = curveValues[(i + offset + 256) % calcCurveLength];
      }
      cf.transformFrame(256, accumulator1, accumulator2);
      // With an odd frame count the second frame of the last pair is transformed but not added.
      if (2 * (currFrame + 1) > numFrames) {
        for (int i = 0; i < 256; i++)
          this.accumulated[i] += accumulator1[i];
      } else {
        for (int i = 0; i < 256; i++) {
          this.accumulated[i] += accumulator1[i];
          this.accumulated[i] += accumulator2[i];
        }
      }
    }
    LOG_BLOCKS.debug("calcTime_ms [{}]; NumSignalValues [{}]; NumCorrProducts [{}]; NumCorrValues [{}]; NumCurveValues [{}]",
        lastCalcTime, dataValues, numProducts, calcCorrLength, calcCurveLength);
    
    // Final time split
    long lastLap = stopWatch.lap();
    // Summed over every call on this instance.
    totalElapsed += lastLap;

    // Average the accumulated curve over the blocks used
    final double[] result = new double[calcCurveLength];
    for(int i = 0; i < calcCurveLength; i++) {
      result[i] = curveValues[i] / corrFactor;
    }
    // The axis starts at minus half the length, so the middle index is zero delay. Example: 499
    // values span -249..249 points, each 1/samplFreq seconds apart.
    return new ArrayDataCurve(result, -calcCurveLength/2, 1.0/samplFreq);
  }

  /** the offset in points of the given signal block */
  public int getDelayPoint(int radioBlock) {
    // Valid only after correlate. The index must be below the number of block pairs correlated.
    if(delayPoints == null) {
      throw new IllegalStateException("delay points not calculated");
    } else {
      return delayPoints[radioBlock];
    }
  }

  public double[] getAccumulated() {
    // This is the live internal array. It is never reset, so it sums frames over every correlate
    // call.
    return accumulated;
  }

  public void setWindow(@NonNull CorrelationCallback window) {
    this.window = window;
  }

  public void setCorrelationMode(ClientConfig correlationMode) {
    this.correlationMode = correlationMode;
  }
}
