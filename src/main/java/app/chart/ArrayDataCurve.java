/*
 * Holds one real-valued sample array on a grid of offset and delta, and offers element-wise
 * arithmetic, filtering, resizing and copying over it. A null array stands for an empty curve:
 * getLength reports 0 and several methods return early, while others, such as mean and energy,
 * dereference it directly. The in-place forms (scale, multiply, add, resize) change this curve and
 * return it. The past-tense forms (scaled, multiplied, resized) clone first and apply the in-place
 * form to the copy. Numeric work goes to ArrayStats and StatUtils, and ComplexCurveImpl builds its
 * real, imaginary, magnitude and phase results as instances of this class.
 */
package app.chart;

import java.util.Arrays;

import org.apache.commons.math3.stat.StatUtils;

import app.stats.ArrayStats;
import app.stats.Interval;

public class ArrayDataCurve extends AbstractCurve implements DataCurve {

    /**
     * Sample storage, where null means length 0. getData hands out this array itself, so writes
     * through it change the curve; ComplexCurveImpl fills new curves that way.
     */
    private double[] values;

    public ArrayDataCurve(final double[] values, int offset, double delta) {
        // The caller's array is cloned, so later changes to it do not reach this curve.
        this.values = values != null ? values.clone() : null;
        this.offset = offset;
        this.delta = delta;
    }

    /**
     * Compares the grid only: offset and delta must be equal, and length is not compared, unlike
     * isCompatible.
     */
    private boolean hasSameGrid(final DataCurve other) {
        return this.offset == other.getOffset() && this.delta == other.getDelta();
    }

    @Override
    public DataCurve scaled(double factor) {
        DataCurve result = this.clone();
        result.scale(factor);
        return result;
    }

    @Override
    public DataCurve multiplied(DataCurve other) {
        DataCurve result = this.clone();
        result.multiply(other);
        return result;
    }

    @Override
    public double sum() {
        return StatUtils.sum(this.values);
    }

    @Override
    public DataCurve divided(DataCurve other) {
        if ( other.getOffset() != getOffset() ) {
            throw new IllegalArgumentException();
        } else if ( other.getDelta() != getDelta() ) {
            throw new IllegalArgumentException();
        }

        // Reads the other curve's array directly, so other must be an ArrayDataCurve; any other
        // DataCurve fails this cast with ClassCastException.
        ArrayDataCurve otherCurve = (ArrayDataCurve) other;
        return new ArrayDataCurve(
            ArrayStats.divideElementwise(this.values, otherCurve.values),
            this.offset, this.delta);
    }

    @Override
    public int argMax() {
        return ArrayStats.indexOfMaxAbs(this.values);
    }

    @Override
    public DataCurve drop(int resolution) {
        // Applies ArrayStats.minFilter with the given window and keeps the grid unchanged.
        double[] values =
            ArrayStats.minFilter(this.values, resolution);
        return new ArrayDataCurve(values, this.offset, this.delta);
    }

    @Override
    public DataCurve convolve(double[] kernel) {
        double[] result = ArrayStats.crossCorrelate(kernel, this.values);

        // The offset moves forward by half the kernel length, rounded down: a 5-tap kernel and a
        // 4-tap kernel both shift it by 2.
        return new ArrayDataCurve(result, this.offset + kernel.length / 2,
            this.delta);
    }

    @Override
    public double max() {
        return ArrayStats.max(this.values);
    }

    @Override
    public void fill(double value) {
        if ( this.values == null ) {
            return;
        }

        Arrays.fill(this.values, value);
    }

    /**
     * otherStart indexes this curve's samples and start indexes the target array. A count of -1
     * means as many as both sides allow.
     */
    @Override
    public void multiplyInto(final double[] other, int otherStart, int start,
        int count)
    {
        if (other == null) {
            throw new IllegalArgumentException();
        } else if (this.values == null) {
            return;
        }

        // The overlap is limited by what remains on each side. Example: 5 samples, otherStart 1,
        // target length 3, start 1 gives max = min(4, 2) = 2, so other[1] *= values[1] and
        // other[2] *= values[2].
        int max = Math.min(this.values.length - otherStart,
            other.length - start);
        if (count != -1) {
            max = Math.min(count, max);
        }

        // A start past either end leaves max at zero or below, and nothing is touched.
        if (max < 1) {
            return;
        }

        for (int i = 0; i < max; i++) {
            other[start + i] *= this.values[otherStart + i];
        }
    }

    /**
     * Uses the same window arithmetic as multiplyInto and returns the number of samples copied,
     * which is 0 when there is no overlap or no data.
     */
    @Override
    public int copyInto(final double[] other, int otherStart, int start,
        int count)
    {
        if (other == null) {
            throw new IllegalArgumentException();
        } else if (this.values == null) {
            return 0;
        }

        int max = Math.min(this.values.length - otherStart,
            other.length - start);
        if (count != -1) {
            max = Math.min(count, max);
        }

        if (max < 1) {
            return 0;
        }

        System.arraycopy(this.values, otherStart, other, start, max);
        return max;
    }

    /**
     * Overwrites the leading samples, copying the shorter of the two lengths. The curve's length
     * never changes, and a curve with no data is left as it is.
     */
    public void setData(final double[] values) {
        if (values == null) {
            throw new IllegalArgumentException();
        } else if ( this.values == null ) {
            return;
        }

        int copySize = Math.min(values.length, this.values.length);
        System.arraycopy(values, 0, this.values, 0, copySize);
    }

    /**
     * end is exclusive: StatUtils.sum receives start and a count of end - start.
     */
    public double sumRange(int start, int end) {
        return StatUtils.sum(this.values, start, end - start);
    }

    /**
     * Stricter than hasSameGrid because length must also match; add relies on this.
     */
    public boolean isCompatible(DataCurve other) {

        return getLength() == other.getLength() &&
            getOffset() == other.getOffset() &&
            getDelta() == other.getDelta();
    }

    public double meanRange(int start, int end) {
        return sumRange(start, end) / (end - start);
    }

    /**
     * Builds a curve of length samples that all hold value.
     */
    public ArrayDataCurve(double value, int offset, double binWidth, int length)
    {
        this.values = new double[length];
        this.offset = offset;
        this.delta = binWidth;
        Arrays.fill(this.values, value);
    }

    /**
     * A length of 0 drops the array to null. Growing pads with zeros through Arrays.copyOf,
     * shrinking cuts the tail, and a negative length throws.
     */
    public void setLength(int newLength) {
        if ( newLength < 0 ) {
            throw new IllegalArgumentException("newLength must be >= 0");
        } else if ( newLength == 0 ) {
            this.values = null;
            return;
        }

        if (this.values != null) {
            this.values = Arrays.copyOf(this.values, newLength);
        } else {
            this.values = new double[newLength];
        }
    }

    /**
     * The energy of a range is whatever ArrayStats.variance returns over start to end.
     */
    public double energyRange(int start, int end) {
        return ArrayStats.variance(this.values, start, end);
    }

    @Override
    public DataCurve resized(int newOffset, int newLength, int inset) {
        final DataCurve result = clone();
        result.resize(newOffset, newLength, inset);
        return result;
    }

    @Override
    public double[] getData() {
        return this.values;
    }

    @Override
    public DataCurve abs()
    { return new ArrayDataCurve(ArrayStats.abs(this.values), getOffset(),
            getDelta());
    }

    /**
     * Re-windows the curve to newLength samples starting at grid index newStart. Samples that
     * overlap the old window are kept, and the rest is padded.
     */
    @Override
    public void resize(int newStart, int newLength, int inset) {
        // With no data, this only allocates zeros at the new start; the inset and length checks
        // below are skipped.
        if ( this.values == null ) {
            this.offset = newStart;
            this.values = new double[newLength];
            return;
        } else if (inset < 0) {
            throw new IllegalArgumentException();
        } else if (newLength <= 0) {
            throw new IllegalArgumentException();
        }

        // diff is where the new window begins inside the old array, and start and end bound the
        // overlap in old-array indices. Example: old offset 10 with 5 samples, newStart 8 and
        // newLength 10 give diff = -2, start = 0 and end = min(5, 8) = 5.
        int diff = newStart - this.offset;
        int start = Math.max(0, diff);
        int end = Math.min(this.values.length, diff + newLength);

        double[] newValues = new double[newLength];
        // When the windows do not overlap, the result is all zeros at the new start and no padding
        // is computed.
        if (start >= this.values.length || end <= 0) {
            this.offset = newStart;
            this.values = newValues;
            return;
        }

        // before counts the new slots ahead of the old data. In the example before = 2, so old
        // samples 0..4 land in slots 2..6.
        int before = Math.max(-diff, 0);
        System.arraycopy(values, start, newValues, before, end - start);

        // When inset is 0, both pads stay 0.0.
        double start2 = 0f, end2 = 0f;

        // The leading pad is the mean of the first inset overlapping samples; in the example,
        // inset 2 averages old samples 0 and 1 into slots 0..1. The divisor is positive because
        // start < values.length by this point.
        if (inset > 0 && this.values.length > 0) {
            int max = Math.min(start + inset, this.values.length);
            for (int i = start; i < max; i++) {
                start2 += this.values[i];
            }
            start2 /= (max - start);
        }

        Arrays.fill(newValues, 0, before, start2);

        // The trailing pad is the mean of the last inset samples before end. In the example min =
        // 3, so samples 3 and 4 are averaged into slots 7..9.
        if (inset > 0 && this.values.length > 0) {
            int min = Math.max(end - inset, 0);
            for (int i = min; i < end; i++) {
                end2 += this.values[i];
            }
            end2 /= (end - min);
        }

        Arrays.fill(newValues, before + (end - start), newLength, end2);
        this.offset = newStart;
        this.values = newValues;
    }

    @Override
    public int getLength() {
        return (this.values != null) ? this.values.length : 0;
    }

    @Override
    public double getValue(int index) {
        // Bounds are checked here, while setValue relies on the array's own check.
        if (this.values == null || index < 0 || index >= this.values.length) {
            throw new IndexOutOfBoundsException();
        }

        return this.values[index];
    }

    @Override
    public DataCurve multiply(final DataCurve r) {
        // Only the grid is checked here; mismatched lengths are left to
        // ArrayStats.multiplyInPlace.
        if ( !hasSameGrid(r) ) {
            throw new IllegalArgumentException();
        }

        final double[] rr = r.getData();
        ArrayStats.multiplyInPlace(this.values, rr);
        return this;
    }

    @Override
    public int[] toIntArray() {
        int[] result = new int[getLength()];
        for (int i = 0; i < getLength(); i++) {
            // The cast truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2.
            result[i] = (int)this.values[i];
        }

        return result;
    }

    @Override
    public void setValue(int index, double value) {
        this.values[index] = value;
    }

    @Override
    public double mean() {
        // This reads values.length, so the curve must hold data.
        return meanRange(0, this.values.length);
    }

    @Override
    public double energy() {
       return energyRange(0, this.values.length);
    }

    @Override
    public DataCurve add(final DataCurve c2) {
        // Length, offset and delta must all match.
        if ( !isCompatible(c2) ) {
            throw new IllegalArgumentException("incompatible curves");
        }

        ArrayStats.addInPlace(this.values, c2.getData());

        return this;
    }

    @Override
    public DataCurve scale(double s) {
        ArrayStats.scaleInPlace(this.values, s);
        return this;
    }

    @Override
    public int argMin() {
        return ArrayStats.indexOfMax(this.values);
    }

    @Override
    public DataCurve prefix(int resolution) {
        if (this.values == null) {
            return null;
        }

        double[] values = ArrayStats.medianFilter(
            this.values, resolution);

        // The offset moves by half the median window, rounded down, so resolution 7 shifts it by
        // 3.
        return new ArrayDataCurve(values,
            this.offset + resolution / 2, this.delta);
    }

    @Override
    public DataCurve suffix(int resolution) {
        double[] values = ArrayStats.maxFilter(this.values, resolution);
        return new ArrayDataCurve(values, this.offset, this.delta);
    }

    @Override
    public DataCurve slice(int resolution, int mod) {
        if (this.values == null) {
            return null;
        }

        double[] values = ArrayStats.medianFilterDecreasingWidth(
            this.values, resolution, mod);

        // The offset moves forward by mod.
        return new ArrayDataCurve(values, this.offset + mod, this.delta);
    }

    @Override
    public void fillRange(double sentryValue, final Interval fillRange) {
        if (this.values == null || this.values.length < 1) {
            return;
        }

        // The interval is clipped to 0..length before filling, and a null intersection (no
        // overlap) leaves the data untouched.
        Interval range =
            fillRange.intersect(new Interval(0, this.values.length));
        if (range == null) {
            return;
        }

        Arrays.fill(this.values, range.getStart(), range.getEnd(), sentryValue);
    }

    /**
     * Deep-copies the samples and the grid; a null array stays null.
     */
    @Override
    public DataCurve clone() {
        double[] newValues = null;
        if (this.values != null) {
            newValues = new double[getLength()];
            System.arraycopy(this.values, 0, newValues, 0, getLength());
        }

        return new ArrayDataCurve(
            newValues, this.offset, this.delta);
    }
}
