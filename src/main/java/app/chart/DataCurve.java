/*
 * Declares the operations on a real-valued sampled curve: arithmetic, statistics, filtering,
 * resizing and copying into arrays. In ArrayDataCurve, scale, multiply and add change this curve
 * and return it. scaled, multiplied, divided, resized and the filters return a new curve, and
 * getData exposes the sample array itself.
 */
package app.chart;

import androidx.annotation.NonNull;

import app.stats.Interval;

public interface DataCurve extends Curve {

    DataCurve scaled(double d);

    DataCurve multiplied(DataCurve c);

    double sum();

    @NonNull
    DataCurve divided(DataCurve x2);

    int argMax();

    DataCurve drop(int resolution);

    DataCurve convolve(double[] kernel);

    double max();

    void fill(double minDistance);

    void multiplyInto(
        final double[] other, int otherStart, int start, int count);

    int copyInto(final double[] other, int otherStart, int start, int count);

    DataCurve resized(int newStart, int newLength, int loopRadius);

    double[] getData();

    DataCurve abs();

    void resize(int newStart, int newLength, int inset);

    DataCurve multiply(final DataCurve r);

    int[] toIntArray();

    void setValue(int index, double value);

    double mean();

    double energy();

    DataCurve add(final DataCurve c2);

    DataCurve scale(double s);

    int argMin();

    double getValue(int index);

    DataCurve prefix(int resolution);

    DataCurve suffix(int resolution);

    DataCurve slice(int resolution, int mod);

    void fillRange(double sentryValue, final Interval interval);

    DataCurve clone();
}
