/*
 * Each process call gathers candidate intervals, scores each with its own NormSearch and returns a
 * CorrelationResult built from the few it keeps. Candidates are the previous call's selection,
 * peaks in the regression error of each filter's phase (PH) and peaks in each filter's smoothed
 * magnitude divided by the product of the two series (CO). topDistinct prunes each fresh group,
 * and an optional span limit then filters them all. analyze picks the best-rated search,
 * selectPeaks picks the best candidate, a secondary one and fillers, and updateSelection carries
 * up to maxSelected into the next call. onStart creates that selection and clears the cached
 * kernel.
 */
package app.roi.spectral;

import androidx.annotation.Nullable;

import app.chart.ComplexCurve;
import app.chart.Curve;
import app.chart.DataCurve;
import app.chart.ExtremumWithInterval;
import app.chart2.FeatureFlags;
import app.chart2.YAxis;
import app.chart2.YAxisManager;
import app.stats.ArrayStats;
import app.stats.Interval;
import app.stats.Span;
import app.stats.SpectrumScorer;
import app.stats.SpectrumUtils;
import c.a.a.g.j.window.WindowType;
import c.a.a.g.j.window.WindowedFirDesign;
import c.a.a.g.timing.StopWatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Identifies segments in time series with statistically significant correlated peaks.
 */
public class RoiAnalyzer extends AbstractCorrelator {

    WindowedFirDesign kernelWindow;
    /**
     * Created by onStart, so before it nothing is carried over and updateSelection keeps nothing.
     */
    private List<Candidate> selected;
    /**
     * Counts process calls since onStart; stamped as Candidate.run and used to raise totalRuns.
     */
    private int runIndex;

    /**
     * A peak interval plus its filter index, source kind and the NormSearch that analyze attaches;
     * byRate reads search, so it can only order candidates that analyze has visited.
     */
    public class Candidate extends ExtremumWithInterval {
        Kind kind;
        int spectrumIndex;
        NormSearch search;
        /**
         * run is the runIndex at creation; totalRuns is raised to the current runIndex each time
         * updateSelection keeps the candidate, and logRoi reports both.
         */
        int run;
        int totalRuns;

        public Candidate(int spectrumIndex, ExtremumWithInterval extremum, Kind kind) {
            super(extremum);
            this.spectrumIndex = spectrumIndex;
            this.kind = kind;
        }

        @Override
        public String toString() {
            return super.toString() + "  spectrIndex=" + spectrumIndex;
        }
    }

    /**
     * Per-filter intermediates of collectFilterCandidates, kept only in debugInfo; the smoother
     * starts without a source and gets one through setSourceAndSmooth.
     */
    class FilterResult {
        List<ExtremumWithInterval> peaks;
        ComplexCurve filtered;
        double mean;
        SlopeSmoother smoother = new SlopeSmoother(null);
    }

    class DebugInfo {
        FilterResult[] filters;
        List<Candidate> candidates;
        DataCurve bestInput;
        DataCurve result;
        SpectrumScorer stats;
    }

    /****************************
     * INSTANCE DATA
     * *************************/

    private DebugInfo debugInfo;

    /**
     * The smoothing kernel has 2·20+1 = 41 taps; prepareSpectrum also pads by this value and never
     * returns fewer than 41 samples.
     */
    private int kernelHalfWidth = 20;
    /**
     * Set to the middle filter's smoothed ratio by collectSpectrumCandidates, then replaced by
     * updateSelection with the winning CO candidate's curve or null.
     */
    private DataCurve smoothed;

    private RoiListener listener;
    private Span mask;

    /**
     * Cached kernel and the sample step it was built for; lastRate 0 means no kernel. The setters
     * leave this cache alone, so new width or bandwidth values reach the kernel only after the
     * step changes or onStart runs.
     */
    private double[] kernel;
    private double lastRate = 0;
    /**
     * Both comparators sort in descending order, byScore on level and byRate on the attached
     * search's best value; ties compare equal.
     */
    private Comparator<Candidate> byScore;
    private Comparator<Candidate> byRate;
    private int maxSelected = 2;
    private double bandwidth = 0.05; // relative to Nyquist

    /****************************
     * PUBLIC METHODS
     * *************************/

    public RoiAnalyzer(String tag, RoiListener listener) {
        super(tag);

        this.listener = listener;
        kernelWindow = new WindowedFirDesign(0.0, 0.01, 61, WindowType.KAISER, 1.0);

        byScore = new Comparator<>() {
            @Override
            public int compare(Candidate a, Candidate b) {
                if (a.getLevel() > b.getLevel()) return -1;
                if (a.getLevel() < b.getLevel()) return 1;
                return 0;
            }
        };

        byRate = new Comparator<>() {
            @Override
            public int compare(Candidate o1, Candidate o2) {
                if (o1.search.getBestValue() > o2.search.getBestValue()) return -1;
                if (o1.search.getBestValue() < o2.search.getBestValue()) return 1;
                return 0;
            }
        };

        YAxisManager.getInstance().addAxis(tag, true, YAxis.Position.TOP);
    }

    /**
     * Resizes the filter magnitude to span 0 through the end of subtended, divides it by subtended
     * and convolves the result with the cached kernel.
     */
    private DataCurve applySmoothing(ComplexCurve filter, DataCurve subtended) {
        DataCurve resized = filter.magnitude().resized(0, subtended.getOffset() + subtended.getLength(), 1);
        DataCurve smoothed = resized.divided(subtended);

        // estimate a smoothing window
        if (kernel == null || lastRate == 0 || lastRate != subtended.getDelta()) {
            // Example: delta 0.001 gives 1000 here and a pass edge of 0.05·1000 = 50 for a 41-tap
            // kernel.
            double nyquist = 1.0 / subtended.getDelta();
            double pass = bandwidth * nyquist;
            kernel = WindowedFirDesign.designBandPass(0, pass, 2 * kernelHalfWidth + 1, WindowType.KAISER, nyquist);
            lastRate = subtended.getDelta();
        }

        // smooth it
        smoothed = smoothed.convolve(kernel);
        return smoothed;
    }

    /**
     * Sorts candidates in place by byRate, so the caller's list, which debugInfo may also hold,
     * ends up best first; analyze calls this only with a non-empty list. A target interval around
     * the minimum of the winning correlation fixes where a secondary candidate may not have its
     * own minimum.
     */
    private List<Candidate> selectPeaks(List<Candidate> candidates, NormSearch normSearch, double rate) {
        Collections.sort(candidates, byRate);

        List<Candidate> selectedCandidates = new ArrayList<>(overlap);
        Candidate bestCandidate = candidates.get(0);
        selectedCandidates.add(bestCandidate);
        Candidate secondaryCandidate = null;

        DataCurve noCorr = normSearch.getBestCorrelation().abs();
        ArrayStats.smoothPlateaus(noCorr.getData());

        // A non-positive rate falls back to 1000. With a step of 0.001 and rate 1000 the product
        // is 1, so halfWidth is round(6/1) = 6 samples.
        if (rate <= 0) rate = 1000;
        int halfWidth = (int) Math.round(6/*window*/ / (noCorr.getDelta() * rate));
        DataCurve remainder = noCorr.suffix(halfWidth).drop(halfWidth);
        int modeIndex = remainder.argMin();
        ExtremumWithInterval mode = new ExtremumWithInterval(remainder, modeIndex, true);
        Interval targetInterval = mode.thresholdIntervalFraction(0.3);

        // widen the target interval by the half width on both sides
        targetInterval = new Interval(Math.max(targetInterval.getStart() - halfWidth, 0),
                Math.min(targetInterval.getEnd() + halfWidth, normSearch.getBestCorrelation().getLength()));

        // measure at least some percent of best rate
        double threshold = candidates.get(0).search.getBestValue() * 0.2;

        // add a secondary peak with the second-best R rate
        double bestR = bestCandidate.search.getBestValue() * 0.20;
        // A secondary candidate must beat the running bar, not overlap the best interval, and have
        // its correlation minimum outside the target. The bar starts at 20% of the best value and
        // rises to each accepted value, and the list is sorted descending, so the first one that
        // qualifies wins: best 0.8 sets the bar at 0.16, a 0.5 candidate is accepted and raises it
        // to 0.5, and a later 0.5 is refused.
        for (int i = 1; i < candidates.size(); i++) {
            Candidate candidate = candidates.get(i);
            double candidateR = candidate.search.getBestValue();
            if (candidateR > bestR) {
                Interval candidateInterval = candidate.shiftedInterval(0);
                if (!bestCandidate.shiftedInterval(0).overlaps(candidateInterval)) {
                    int corrIndex = candidate.search.getBestCorrelation().argMin();
                    if (!targetInterval.contains(corrIndex)) {
                        bestR = candidateR;
                        secondaryCandidate = candidate;
                    }
                }
            }
        }

        if (secondaryCandidate != null) {
            selectedCandidates.add(secondaryCandidate);
        }

        // Fillers come from topDistinct up to overlap; the best and the secondary candidate are
        // skipped by identity, and the others need at least 20% of the best value.
        if (selectedCandidates.size() < overlap) {
            List<Candidate> best = topDistinct(candidates, overlap, byRate);
            for (Candidate c : best) {
                if (c != bestCandidate && c != secondaryCandidate) {
                    double r = c.search.getBestValue();
                    if (r >= threshold) {
                        selectedCandidates.add(c);
                    }
                }
            }
        }

        return selectedCandidates;
    }


    /**
     * Produce lists of candidate regions of interest in the current chunk and
     * estimate statistics on coherence for each.
     */
    private CorrelationResult analyze(DataCurve sInput, LagFilterBank bank, DataCurve series0,
                                      DataCurve series1, List<Candidate> candidates, double rate) {
        // Returns null when there are no filters or no candidates, or when every evaluateNorm call
        // returns null.
        ComplexCurve[] filters = bank.getOutputFilters();
        if (filters.length == 0 || candidates.size() == 0) return null;
        double delta = filters[0].getDelta();

        // Pick the search with the best normalized correlation over all candidates,
        // then select the peaks around it.

        StopWatch watch = new StopWatch();
        NormSearch bestSearch = null;
        // true if the peak is this filter is degenerate at the center bin
        boolean bestIsCentered = false;

        for (int i = 0; i < candidates.size(); i++) {
            Candidate candidate = candidates.get(i);

            // estimate coherence at this peak for each filter
            NormSearch normSearch = new NormSearch(series0, series1, i, listener);
            // search is attached before evaluateNorm can fail, so every candidate carries one when
            // selectPeaks sorts by byRate.
            candidate.search = normSearch;
            watch.start();

            Interval interval = candidate.shiftedInterval(0);
            // Every gap outside the candidate's interval is zeroed in a clone, so the search sees
            // only this candidate's span.
            DataCurve sInputRoi = sInput.clone();
            List<Interval> gaps = SpectrumUtils.complementOf(interval, sInput.getLength());
            for (Interval gap : gaps) {
                sInputRoi.fillRange(0.0, gap);
            }
            DataCurve normCorr = normSearch.evaluateNorm(bank, candidate.spectrumIndex, sInputRoi);
            if (normCorr == null) continue;

            DataCurve single = normCorr;
            // A minimum at the middle index, for example 10 of 21, counts as centered and drops
            // the rating to 0.
            int bestFilter = single.argMin();  // find the nearest to perfect distribution
            boolean isCentered = bestFilter == single.getLength()/2;
            if (isCentered) normSearch.setBestValue(0);

            applyMask(single, bestFilter, candidate);

            watch.lap();
            SpectrumScorer coh = normSearch.getBestStats();
            logger.debug("ROI " + candidate.kind + "  " + interval.format(delta) + "  " + coh.toString()
                    + "  normIndex=" +  normSearch.getBestIndex()
                    + "  spectrumIndex=" + candidate.spectrumIndex + "  proc. time=" + watch.toString());
            // a centered best is replaced by any later result
            if (bestSearch == null || bestIsCentered ||
                    normSearch.getBestValue() > bestSearch.getBestValue()) {
                // Apart from a centered best, a later search needs a strictly higher best value to
                // win, so ties keep the earlier one.
                if (debugInfo != null) {
                    debugInfo.stats = coh;
                    debugInfo.result = single;
                }
                bestSearch = normSearch;
                bestIsCentered = isCentered;
            }
        }

        if (bestSearch == null) {
            return null;
        }

        List<Candidate> selectedPeaks = selectPeaks(candidates, bestSearch, rate);

        Candidate bestCandidate = selectedPeaks.get(0);
        updateSelection(selectedPeaks, bestCandidate);

        // create range markers
        secondaryPeaks = new ArrayList<>(1);
        // secondaryPeaks holds only the best candidate's span, while primaryPeaks and peakIndices
        // list every selected peak in the same order.
        secondaryPeaks.add(new Span(bestCandidate.shiftedInterval(0), delta));

        primaryPeaks = new ArrayList<>(overlap);
        peakIndices = new int[selectedPeaks.size()];
        for (int i = 0; i < selectedPeaks.size(); i++) {
            Candidate peak = selectedPeaks.get(i);
            logRoi(i, peak, delta);
            primaryPeaks.add(new Span(peak.shiftedInterval(0), delta));
            peakIndices[i] = peak.spectrumIndex;
        }

        if (debugInfo != null) {
            debugInfo.candidates = candidates;
            debugInfo.bestInput = bestSearch.getBestInput();
        }

        return new CorrelationResult(bestSearch.getBestCorrelation(), bestSearch.getBestInput(),
                primaryPeaks, secondaryPeaks, peakIndices);
    }

    /**
     * Builds sInput once, then for each filter smooths its magnitude ratio and keeps up to 3 peaks
     * above that curve's mean as CO candidates, with series0's step setting the minimum width. The
     * middle filter's curve, for example index 2 of 5, is stored in the smoothed field.
     */
    private List<Candidate> collectSpectrumCandidates(ComplexCurve[] filters, DataCurve series0, DataCurve series1, Interval filterRange) {
        // look for conventional maxima in cross-spectral coherence
        DataCurve sInput;
        DataCurve smoothed;
        int numWindows = 3;
        int numConventionalPeaks = 3;
        List<Candidate> candidates = new ArrayList<>(filters.length * numWindows);
        sInput = prepareSpectrum(filters, series0, series1, filterRange);
        for (int i = 0; i < filters.length; i++) {
            ComplexCurve filter = filters[i];
            smoothed = applySmoothing(filter, sInput);
            if (i == filters.length/2) this.smoothed = smoothed;
            List<ExtremumWithInterval> conventionalPeaks = SpectrumUtils.topPeaks(smoothed, numConventionalPeaks,
                    smoothed.mean(), true);
            addCandidates(conventionalPeaks, i, Kind.CO, candidates, series0.getDelta());
        }
        return candidates;
    }

    /**
     * Each filter is resized to filterRange and its phase goes through a zero-width SlopeSmoother,
     * so no ramp is added; up to windowCount peaks of the sliced error curve above its mean become
     * PH candidates.
     */
    private List<Candidate> collectFilterCandidates(ComplexCurve[] filters, Interval filterRange) {
        // look at filtered outputs themselves
        List<Candidate> candidates = new ArrayList<>(windowCount * filters.length);
        for (int i = 0; i < filters.length; i++) {
            FilterResult result = new FilterResult();
            ComplexCurve filter = filters[i];
            result.filtered = filter.resized(filterRange.getStart(), filterRange.length(), 1);
            result.smoother.setSourceAndSmooth(result.filtered.phase(), 0);
            DataCurve smoothed = result.smoother.getMeanSquareErrors();
            smoothed = smoothed.slice(81, result.smoother.getHalfWindow() + 5);
            result.mean = smoothed.mean();
            result.peaks = SpectrumUtils.topPeaks(smoothed, windowCount, result.mean, false);
            addCandidates(result.peaks, i, Kind.PH, candidates, result.filtered.getDelta());
            // debugInfo.filters is sized in process to the filter count of the current call.
            if (debugInfo != null) debugInfo.filters[i] = result;
        }
        return candidates;
    }

    private void logRoi(int i, Candidate peak, double delta) {
        if (!FeatureFlags.getInstance().isEnabled()) return;
        SpectrumScorer stats = peak.search.getBestStats();
        String statsStr = stats != null ? stats.toString() : "";
        logger.debug("ROI " + i + ": " + peak.kind + "  " + peak.shiftedInterval(0).format(delta) + "  " + statsStr + " from run " +
                peak.run + " of " + peak.totalRuns);
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Returns the middle filter's smoothed ratio without storing it, or null without filters; it
     * shares the cached kernel with process and may rebuild it.
     */
    public DataCurve smoothAt(LagFilterBank filterBank, DataCurve series0, DataCurve series1,
                                         Interval analysisRange) {
        ComplexCurve[] filters = filterBank.getOutputFilters();
        if (filters == null || filters.length == 0) return null;

        DataCurve sInput = prepareSpectrum(filterBank.getOutputFilters(), series0, series1, analysisRange);
        ComplexCurve filter = filters[filters.length/2];
        DataCurve smoothed = applySmoothing(filter, sInput);
        return smoothed;
    }

    /**
     * Multiply the two series and resize the product to the filter length,
     * bounded below by the smoothing kernel size.
     */
    protected DataCurve prepareSpectrum(ComplexCurve[] filters, DataCurve series0, DataCurve series1, Interval filterRange) {
        // The size is the range length plus the half width, capped at the first filter's length
        // and floored at 2·kernelHalfWidth+1: range 100 and filter 512 give 120, and range 10 and
        // filter 30 give max(30, 41) = 41.
        int fftSize = Math.max(Math.min(filterRange.length() + kernelHalfWidth, filters[0].getLength()), 2*kernelHalfWidth + 1);
        DataCurve sInput = series0.multiplied(series1);
        sInput.resize(0, fftSize, 1);
        return sInput;
    }

    /**
     * Drops peaks without an interval or narrower than round(25·delta): delta 0.1 needs 3 samples,
     * while delta 0.01 rounds to 0 and admits all. byScore sorts on the level set here from the
     * height.
     */
    protected void addCandidates(List<ExtremumWithInterval> peaks, int spectrumIndex, Kind kind, List<Candidate> candidates, double delta) {
        int minWidth = (int) Math.round(25*delta);
        for (ExtremumWithInterval corrPeak : peaks) {
            if (corrPeak.getInterval() != null && corrPeak.getInterval().length() >= minWidth) {
                Candidate candidate = new Candidate(spectrumIndex, corrPeak, kind);
                candidate.setLevel(candidate.getHeight());
                candidate.run = runIndex;
                candidates.add(candidate);
            }
        }
    }

    /**
     * State is reset only when the superclass start succeeds.
     */
    @Override
    public boolean onStart() {
        if (super.onStart()) {
            debugInfo = null;
            lastRate = 0;
            kernel = null;
            smoothed = null;
            selected = new ArrayList<>(maxSelected);
            runIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * The sInput argument, not the one prepareSpectrum builds, is what analyze evaluates.
     */
    public CorrelationResult process(DataCurve sInput, LagFilterBank filterBank, DataCurve series0,
                                     DataCurve series1, Interval filterRange, @Nullable Span limit, boolean containedOnly,
                                     double inputRate) {
        beforeProcess();

        ComplexCurve[] filters = filterBank.getOutputFilters();
        if (filters == null || filters.length == 0) {
            logger.error("no spectra");
            return null;
        }

        runIndex++;

        // create debug info
        if (debugInfo == null && FeatureFlags.getInstance().isEnabled()) {
            // Once created, debug info stays across calls; only its filters array is reallocated
            // when the filter count changes.
            debugInfo = new DebugInfo();
            debugInfo.filters = new FilterResult[filters.length];
        }
        if (debugInfo != null && debugInfo.filters.length != filters.length) {
            debugInfo.filters = new FilterResult[filters.length];
        }

        // collect candidates from the previous selection,
        // the filtered outputs and the spectral coherence.

        List<Candidate> candidates = new ArrayList<>(windowCount + 3 + maxSelected);
        // Carried-over candidates enter unpruned; topDistinct prunes overlaps only within each
        // fresh group, never across groups.
        if (selected != null) candidates.addAll(selected);

        List<Candidate> filterCandidates = collectFilterCandidates(filters, filterRange);

        filterCandidates = topDistinct(filterCandidates, windowCount, byScore);
        candidates.addAll(filterCandidates);

        List<Candidate> spCandidates = collectSpectrumCandidates(filters, series0, series1, filterRange);
        spCandidates = topDistinct(spCandidates, 3, byScore);
        candidates.addAll(spCandidates);

        if (limit != null) {
            // limit candidates to the given span
            Iterator<Candidate> iterator = candidates.iterator();
            // Each candidate's own curve turns its interval ends into positions before the
            // comparison with the limit.
            while (iterator.hasNext()) {
                Candidate candidate = iterator.next();
                Curve curve = candidate.getCurve();
                Interval interval = candidate.getInterval();
                double start = curve.getPosition(interval.getStart());
                double end = curve.getPosition(interval.getEnd());
                if (containedOnly) {
                    // both endpoints must lie within the limit
                    if (start < limit.getFirst() || end > limit.getSecond()) {
                        iterator.remove();
                    }
                }
                else {
                    // any overlap with the limit is enough
                    if (end < limit.getFirst() || start > limit.getSecond()) {
                        iterator.remove();
                    }
                }
            }
        }

        // evaluate the candidates
        return analyze(sInput, filterBank, series0, series1, candidates, inputRate);
    }

    /**
     * Sorts candidates in place and keeps the first even when max is 0, then adds each later one
     * whose interval, shifted by a kept candidate's curve offset (0 without a curve), overlaps no
     * kept interval. Empty input yields an empty list.
     */
    private List<Candidate> topDistinct(List<Candidate> candidates, int max, Comparator<Candidate> comparator) {
        List<Candidate> top = new ArrayList<>(max);
        if (candidates.size() == 0) return top;
        Collections.sort(candidates, comparator);
        top.add(candidates.get(0));  // at least one!
        for (int i = 1; i < candidates.size() && top.size() < max; i++) {
            Candidate candidate = candidates.get(i);
            boolean overlaps = false;
            for (Candidate t : top) {
                int offset = t.getCurve() != null ? t.getCurve().getOffset() : 0;
                if (t.getInterval().overlaps(candidate.shiftedInterval(offset))) {
                    overlaps = true;
                    break;
                }
            }
            if (!overlaps) {
                top.add(candidate);
            }
        }
        return top;
    }

    /**
     * With a mask set, the candidate's rating is zeroed when the best index falls inside the
     * mask's index range on noCorr.
     */
    private void applyMask(DataCurve noCorr, int bestIndex, Candidate candidate) {
        if (mask == null) return;
        Interval range = this.mask.toIndexRange(noCorr);
        if (range != null && range.contains(bestIndex)) {
            candidate.search.setBestValue(0);
        }
    }

    /**
     * Keeps the first maxSelected peaks for the next call and raises each one's totalRuns to the
     * current runIndex.
     */
    private void updateSelection(List<Candidate> selectCandidates, Candidate bestCandidate) {
        // CO candidates carry the smoothed DataCurve built in
        // collectSpectrumCandidates.
        if (bestCandidate.kind == Kind.CO) {
            smoothed = bestCandidate.getCurve();
        }
        else {
            smoothed = null;
        }

        if (selected != null) {
            selected.clear();
            for (int i = 0; i < maxSelected; i++) {
                if (i < selectCandidates.size()) {
                    Candidate c = selectCandidates.get(i);
                    if (runIndex > c.totalRuns) c.totalRuns = runIndex;
                    selected.add(c);
                }
            }
        }
    }

    /****************************
     * SETTERS and GETTERS
     * *************************/

    public void setKernelHalfWidth(int kernelHalfWidth) {
        // prepareSpectrum uses the new value at once, but the kernel gets it only when it is next
        // rebuilt.
        this.kernelHalfWidth = kernelHalfWidth;
    }

    /**
     * PH marks candidates from phase regression errors and CO those from smoothed magnitude
     * ratios.
     */
    enum Kind {
        PH,
        CO,
        UNFILT
    }

    public void setBandwidth(double bandwidth) {
        this.bandwidth = bandwidth;
    }
}
