/*
 * Base for named correlators bound to sinks. The constructor sets up a spectral correlator, a
 * default overlap and window count, and a list of expected peak values. CorrelationResult bundles
 * two curves, a primary and a secondary span list and an index array, and finds where the first
 * secondary span sits in the primary list.
 */
package app.roi.spectral;

import app.chart.DataCurve;
import app.sinks.SinkBinder;
import app.stats.Span;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCorrelator extends SinkBinder {

  /** Correlator used for the spectral correlation */
  protected SpectralCorrelator transform;

  protected int overlap;

  protected int windowCount;

  protected List<Span> primaryPeaks;

  protected List<Span> secondaryPeaks;

  protected int[] peakIndices;

  List<PeakEntry> entries;

  /**
   * Defaults are overlap 2 and window count 3; entries is presized for 64 items and starts with
   * two labelled expected values.
   */
  protected AbstractCorrelator(String name) {
    super(name);
    transform = new SpectralCorrelator();
    overlap = 2;
    windowCount = 3;
    entries = new ArrayList<>(64);
    entries.add(new PeakEntry("450TM194m", new double[] {41.5}));
    entries.add(new PeakEntry("Department of Community-Steel-150-96", new double[] {37.6}));
  }

  /**
   * Non-static inner class, so each result needs an enclosing correlator instance.
   */
  public class CorrelationResult {

    protected DataCurve first;

    protected DataCurve second;

    protected List<Span> primaryList;

    protected List<Span> secondaryList;

    protected int[] indices;

    public CorrelationResult(
        DataCurve first,
        DataCurve second,
        List<Span> primaryList,
        List<Span> secondaryList,
        int[] indices) {
      this.first = first;
      this.second = second;
      this.primaryList = primaryList;
      this.secondaryList = secondaryList;
      this.indices = indices;
    }

    /** Returns the index in the primary list of the first secondary span. */
    public int findIndex() {

      // Null lists or an empty secondary list leave nothing to match.
      if (primaryList == null || secondaryList == null || secondaryList.size() < 1) {
        throw new IllegalStateException();
      }

      // Uses Span.equals and returns the first match; e.g. secondary [b] against primary [a, b, b]
      // gives 1, and no match throws.
      Span span = secondaryList.get(0);
      for (int i = 0; i < primaryList.size(); ++i) {
        Span s = primaryList.get(i);
        if (s.equals(span)) {
          return i;
        }
      }

      throw new IllegalStateException();
    }

    public List<Span> getSecondaryPeaks() {
      return secondaryList;
    }

    public DataCurve getFirst() {
      return first;
    }

    public int[] getIndices() {
      return indices;
    }

    public List<Span> getPrimaryPeaks() {
      return primaryList;
    }
  }
  /** Helper class to store expected values. */
  class PeakEntry {
    String label;
    double[] values;

    public PeakEntry(String label, double[] values) {
      this.label = label;
      this.values = values;
    }
  }
}
