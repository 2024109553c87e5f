/*
 * Correlates two signals in the frequency domain by trying the filtering strategies chosen by the
 * settings' filter mode, scoring each squared-scaled correlation curve and keeping the best.
 * filterAndCorrelate drives the search: it builds a pre-filter, runs the manual, norm-search,
 * wavelet, unconstrained and auto-range candidates, and records the winner in filterType and, for
 * auto ranges, autoResult. getBoundary, getSpectrumIndex and filter read that state, so they
 * depend on an earlier filterAndCorrelate. correlateSignals is a separate path that delegates to a
 * FilteredCorrelator with the configured frequency bounds.
 */
package app.filter.correlation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.axis.AxisType;
import app.chart.ArrayDataCurve;
import app.chart.ComplexCurve;
import app.chart.DataCurve;
import app.config.ClientConfig;
import c.a.a.h.errors.DetailedException;
import correlation.shift.FilteredCorrelator;
import app.measurement.filter.SpectrumFilter;
import app.measurement.signal.SoundSignal2;
import app.roi.spectral.AbstractCorrelator;
import app.roi.spectral.LagFilterBank;
import app.roi.spectral.NormSearch;
import app.roi.spectral.RoiAnalyzer;
import app.roi.spectral.SpectralCorrelator;
import app.signal.WeightingCurve;
import app.stats.Interval;
import app.stats.Span;
import app.stats.SpectrumScorer;
import app.stats.SpectrumUtils;
import melbetix.spectrum.FilterMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.DecimalFormat;

public class FilterCorrelator<DT> {
    private static final Logger logger = LoggerFactory.getLogger(FilterCorrelator.class);
    private SpectrumFilter<?> settings;

    /**
     * Only used by correlateSignals; setMode changes what the next call passes to the new
     * FilteredCorrelator.
     */
    private ClientConfig mode = ClientConfig.DEFAULT;
    /**
     * Recreated at the start of each filterAndCorrelate with the listener current at that moment;
     * null before the first call, which makes filter return null.
     */
    private RoiAnalyzer autoFilterTool;
    private FilterMode filterType; // Which algorithm was finally used
    private AxisType<?, DT, ?> source;
    private FilteredCorrelator<DT> correlationTool; // current correlator tool
	/**
	 * Reset to null on each filterAndCorrelate and set only when the auto-range candidate wins;
	 * getBoundary and getSpectrumIndex read it for the auto modes.
	 */
	private AbstractCorrelator.CorrelationResult autoResult;

    @NonNull
    private CorrelationCallback listener = CorrelationCallback.NO_OP;

    public FilterCorrelator(SpectrumFilter<?> settings, AxisType<?, DT, ?> source) {
        this.settings = settings;
        this.source = source;
    }

    private AbstractCorrelator.CorrelationResult autoCorrelate(LagFilterBank filterBank, DataCurve fallOffCurve,
                                                   DataCurve interiorCurve, Span boundaries, boolean squared,
                                                   DataCurve bandPass, double deltaRange) throws DetailedException
	{
        Interval window = new Interval(0, bandPass.getLength());

        AbstractCorrelator.CorrelationResult res = null;
        // autoFilterTool must be non-null here; filterAndCorrelate creates it before step 5 calls
        // this method. It is stopped and then started before each process call.
        autoFilterTool.stop();

        autoFilterTool.onStart();
        res = autoFilterTool.process(bandPass, filterBank, fallOffCurve, interiorCurve, window,
                boundaries, squared, deltaRange);


        // Rejecting a missing result or missing first curve here lets the caller use getFirst()
        // without a null check.
        if(res == null || res.getFirst() == null) {
            throw new DetailedException("no auto filter result when correlating loggers ","no auto filter result when correlating loggers ");
        }

        return res;
	}

    private double computeCorrelation(SpectrumScorer scorer, DataCurve spectrum) {
    	return scorer.score(spectrum);
    }

    /**
     * Create transfer function to pre-filter the filter bank
     */
    private DataCurve createFilter(LagFilterBank filterBank, SpectrumFilter<?> settings)
    {
        ComplexCurve band = filterBank.getOutputFilters()[0];
        // Starts as all zeros with the same length and bin spacing as the bank's first output
        // filter.
        ArrayDataCurve transferFunction = new ArrayDataCurve(new double[band.getLength()], 0, band.getDelta());

        Span range = settings.getMaxBoundary_Hz() != 0
                ? new Span(settings.getMinBoundary_Hz(), settings.getMaxBoundary_Hz()) : null;

        Interval interval;
        FilterMode mode = settings.getFilterType();

        // Modes other than NONE and AUTO get a passband from min to max Hz when a non-zero max is
        // configured; a max of 0 or those two modes cover the whole axis, e.g. 512 bins at 10 Hz
        // give 0 to 5120 Hz.
        if (mode != FilterMode.NONE && mode != FilterMode.AUTO && range != null) {
            // Create a brick-wall filter in the passband
            interval = new Interval(settings.getMinBoundary_Hz(), settings.getMaxBoundary_Hz(), transferFunction.getDelta());
        }
        else {
            // Create a flat response
            interval = new Interval(0.0, transferFunction.getLength() * transferFunction.getDelta(), transferFunction.getDelta());
        }

        // fillRange writes 1.0 over the chosen interval; bins outside a passband keep 0.
        transferFunction.fillRange(1.0, interval);
        return transferFunction;
    }

    /**
     * Get (f1, f2) pair of frequencies of the filter that was finally used
     */
	private Span getBoundary() {
        Span ret = null;
        // filterType must already be set by filterAndCorrelate or correlateSignals, as a switch on
        // a null enum throws NullPointerException. MANUAL and PASS_BAND_NORMED report the
        // configured bounds only when max is non-zero; auto modes report the first secondary peak
        // of the stored auto result; other modes give null.
        switch(filterType) {
            case MANUAL:
                if (settings.getMaxBoundary_Hz() != 0)
                    ret = new Span(settings.getMinBoundary_Hz(), settings.getMaxBoundary_Hz());
                break;
            case AUTO: case AUTO_WITH_PRESELECTION: case AUTO_WITH_INCLUSIVE_PRESELECTION:
                if(autoResult!= null) {
                    ret = autoResult.getSecondaryPeaks().get(0);
                }
                break;
            case PASS_BAND_NORMED:
                if (settings.getMaxBoundary_Hz() != 0)
                    ret = new Span(settings.getMinBoundary_Hz(), settings.getMaxBoundary_Hz());
                break;
            default:
                // not relevant
        }

        return ret;
	}

    @Nullable
    public DataCurve filter(LagFilterBank lowpass, DataCurve data1, DataCurve data2) {
        // Returns null unless filterAndCorrelate has created the analyzer and all inputs are
        // present with at least one output filter; the frame spans the first filter's bins.
        if (autoFilterTool != null && lowpass != null && data1 != null && data2 != null
                && lowpass.getOutputFilters() != null && lowpass.getOutputFilters().length != 0) {
            Interval frame = new Interval(0, lowpass.getOutputFilters()[0].getLength());
            return autoFilterTool.smoothAt(lowpass, data1, data2, frame);
        }
        return null;
    }

    public DataCurve filterAndCorrelate(LagFilterBank filterBank, DataCurve fallOffCurve, DataCurve interiorCurve,
                                        double deltaRange, SoundSignal2<DT> sound1, SoundSignal2<DT> sound2,
                                        double runtime, CorrelationSource<DT> wavelet_tool) throws DetailedException
    {
        // ret holds the unscaled curve of the best-scoring candidate; scoring uses the
        // squared-scaled copy.
        DataCurve ret = null, auto = null, normed = null;
        double best = Double.NEGATIVE_INFINITY, correlationValue;

        SpectralCorrelator xcorr = new SpectralCorrelator();

        FilterMode type = settings.getFilterType();

        // A new analyzer per call, used by autoCorrelate in step 5 and later by filter.
        autoFilterTool = new RoiAnalyzer("AutoFilter", listener);
        autoFilterTool.setBandwidth(0.05);
        autoFilterTool.setKernelHalfWidth(20);
        autoResult = null;

        SpectrumScorer scorer = new SpectrumScorer();

        final DecimalFormat df = new DecimalFormat("0.###");
        int crossspcount = filterBank.getOutputFilters().length;
        // The logged sample rate is frameDuration*2*frameLength, e.g. 10 Hz spacing with frame
        // length 512 gives 1024 FFT bins and 10240.
        logger.debug("filterAndCorrelateFD " + type + " #crossSp=" + crossspcount
                + "  FFTBins=" + filterBank.getFrameLength() * 2
                + " delta=" + df.format(filterBank.getFrameDuration()) + "Hz  sampleRate="
                + df.format(filterBank.getFrameDuration() * 2.0 * filterBank.getFrameLength()));

        // pass through pre-filter
        DataCurve prefilter = createFilter(filterBank, settings);

        // 1. Manual filter
        if (type == FilterMode.MANUAL) {
            // The pre-filter is applied to the bank before correlating; any score above negative
            // infinity is accepted, since this is the only candidate for MANUAL.
            LagFilterBank working = filterBank.applySpectrum(prefilter);
            listener.onFilterSet(working.getOutputFilters());
            auto = xcorr.correlate(working);
            normed = SpectrumUtils.squaredScale(auto, 1.0, false);
            listener.onInputSpectrum(normed);
            correlationValue = computeCorrelation(scorer, normed);
            if (correlationValue > Double.NEGATIVE_INFINITY) {
                filterType = FilterMode.MANUAL;
                best = correlationValue;
                ret = auto;
            }
        }

        // 2. Use the best norm of current DFT settings
        if (type == FilterMode.PASS_BAND_NORMED || type == FilterMode.BEST) {
            // Under BEST this is the first candidate run and it sets best unconditionally; later
            // candidates must beat it, so moving this step after them would discard their wins.
            NormSearch normSearcher = new NormSearch(fallOffCurve, interiorCurve, null, listener);
            int crossSpIndex = settings.getSpectrumIndex();
            // An index at or above crossspcount is replaced by the last spectrum index, crossspcount-1.
            if(crossSpIndex >= crossspcount) {
                crossSpIndex = crossspcount-1;
            }
            auto = normSearcher.evaluateNorm(filterBank, crossSpIndex, prefilter);

            listener.onSpectrum(normSearcher.getBestNorm());

            normed = SpectrumUtils.squaredScale(auto, 1.0, false);
            listener.onInputSpectrum(normed);
            correlationValue = computeCorrelation(scorer, normed);
            filterType = FilterMode.PASS_BAND_NORMED;
            best = correlationValue;
            ret = auto;
        }

        // 3. Wavelet correlation
        if (type == FilterMode.WAVELET || type == FilterMode.BEST) {
            // A missing tool is an error only for WAVELET; under BEST the wavelet candidate is
            // skipped. runtime is passed as the correlator's sampleRate argument.
            if (wavelet_tool != null) {
                DataCurve wxc = new WaveletCorrelator<DT>(wavelet_tool).correlate(sound1, sound2, runtime);
                DataCurve normedWavelet = SpectrumUtils.squaredScale(wxc, 1.0, false);
                listener.onInputSpectrum(normedWavelet);
                correlationValue = computeCorrelation(scorer, normedWavelet);
                if (correlationValue > best) {
                    filterType = FilterMode.WAVELET;
                    best = correlationValue;
                    ret = wxc;
                }
            } else {
                if (type == FilterMode.WAVELET)
                    throw new DetailedException("No input data provided for wavelet correlation algorithm",
                            "No input data provided for wavelet correlation algorithm");
            }
        }

        // 4. Use all data (no constraint)
        if (type == FilterMode.NONE || type == FilterMode.BEST) {
            auto = xcorr.correlate(filterBank);
            normed = SpectrumUtils.squaredScale(auto, 1.0, false);
            listener.onInputSpectrum(normed);
            correlationValue = computeCorrelation(scorer, normed);
            if (correlationValue > best) {
                filterType = FilterMode.NONE;
                best = correlationValue;
                ret = auto;
            }
        }

        // 5. Do auto ranges
        if (type == FilterMode.AUTO || type == FilterMode.AUTO_WITH_PRESELECTION
        	|| type == FilterMode.AUTO_WITH_INCLUSIVE_PRESELECTION || type == FilterMode.BEST)
        {
            ComplexCurve ccBand = filterBank.getOutputFilters()[0];
            double f_delta = ccBand.getDelta();
            // A band-pass of 1.0 at every bin, with the first output filter's length and spacing.
            final double[] nf = new double[ccBand.getLength()];
            ArrayDataCurve bandpass = new ArrayDataCurve(nf, 0, f_delta);
            bandpass.fill(1.0);

            AbstractCorrelator.CorrelationResult cOut;

            Span boundzFinal = null;
            boolean isInclusive = false;

            // Both preselection modes bound the search by the configured min and max Hz, and the
            // inclusive one also passes true as the squared flag; AUTO and BEST pass null bounds
            // and false.
            switch (type) {
                case AUTO_WITH_INCLUSIVE_PRESELECTION:
                    isInclusive = true;
                    // falls through
                case AUTO_WITH_PRESELECTION:
                	boundzFinal = new Span(settings.getMinBoundary_Hz(), settings.getMaxBoundary_Hz());
                	break;
            }

            cOut = autoCorrelate(filterBank, fallOffCurve, interiorCurve, boundzFinal, isInclusive, bandpass, deltaRange);

            auto = cOut.getFirst();
            normed = SpectrumUtils.squaredScale(auto, 1.0, false);
            listener.onInputSpectrum(normed);
            correlationValue = computeCorrelation(scorer, normed);
            if (correlationValue > best) {
                // Every auto variant is recorded as AUTO, and autoResult is kept only when this
                // candidate wins.
                filterType = FilterMode.AUTO;
                best = correlationValue;
                ret = auto;
                autoResult = cOut;
            }
        }

        logger.info("filterAndCorrelateFD {} gave {}% with {} at {} Hz", type,  WeightingCurve.getInstance().weightOf(best), filterType, getBoundary());

        return ret;
    }

    public DataCurve correlateSignals(CorrelationInput<DT> data1, CorrelationInput<DT> data2,
						 float[] lowpass, double timeShift, double sampling_rate,
						 int crosssp_noisebinaccuracy, boolean invalid_noisebin, boolean nofiltering,
						 int numOfSubbins,  boolean numOfSubbinsevearge, @Nullable CorrelationTask.SampleTransform decoder) throws DetailedException
	{
		// filterType is forced to MANUAL, so later getBoundary uses the configured bounds and
		// getSpectrumIndex gives 0.
		filterType = FilterMode.MANUAL;
		// A fresh FilteredCorrelator per call receives the current mode and listener;
		// getCorrelationTool returns it afterwards and null before the first call.
		correlationTool = new FilteredCorrelator<DT>(source);
		correlationTool.setCorrelationMode(mode);
        correlationTool.setWindow(listener);

		Span bounds = (settings.getMaxBoundary_Hz() != 0) 
				? new Span(settings.getMinBoundary_Hz(), settings.getMaxBoundary_Hz()) : null;
		
		return correlationTool.correlate(data1, data2, bounds, timeShift, lowpass, sampling_rate,
				crosssp_noisebinaccuracy, invalid_noisebin, nofiltering, numOfSubbins, numOfSubbinsevearge, decoder);
	}

	public AbstractCorrelator.CorrelationResult getAutoResult() {
		return autoResult;
	}
	
	public SpectrumFilter<?> getSettings() {
		return settings;
	}

	public FilterMode getFilterType() {
		return filterType;
	}

    public int getSpectrumIndex() {
        int spectrumIndex = 0;
        // PASS_BAND_NORMED returns the configured index as stored, without the clamping
        // filterAndCorrelate applies; auto modes look up the found index in autoResult, which must
        // be non-null; all other modes give 0.
        switch(filterType) {
            case PASS_BAND_NORMED:
                spectrumIndex = settings.getSpectrumIndex();
                break;
            case AUTO:
                spectrumIndex = autoResult.getIndices()[autoResult.findIndex()];
                break;
            case AUTO_WITH_PRESELECTION:
                spectrumIndex = autoResult.getIndices()[autoResult.findIndex()];
                break;
            case AUTO_WITH_INCLUSIVE_PRESELECTION:
                spectrumIndex = autoResult.getIndices()[autoResult.findIndex()];
                break;
            default:
                spectrumIndex = 0;
        }
        return spectrumIndex;
    }

    @Nullable
	public FilteredCorrelator<DT> getCorrelationTool() {
		return correlationTool;
	}

    /**
     * Takes effect for analyzers and correlators created afterwards; an existing autoFilterTool
     * keeps the listener it was built with.
     */
    public void setListener(@NonNull CorrelationCallback listener) {
        this.listener = listener;
    }

    public void setMode(ClientConfig mode) {
        this.mode = mode;
    }
}
