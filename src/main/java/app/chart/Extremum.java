/*
 * Marks one index of a DataCurve as a maximum or a minimum and reads its height from the curve on
 * demand, so changing the samples changes the height. direction is +1 or -1 and multiplies both
 * sides of each comparison. This lets one code path serve maxima and minima in compareTo and in
 * thresholdInterval, which grows a half-open index range around the extremum while samples stay on
 * its side of a threshold.
 */
package app.chart;

import java.text.DecimalFormat;

import app.stats.Interval;

public class Extremum implements Comparable<Extremum> {

    protected DataCurve curve;

    private int index;

    /**
     * +1 for maxima, -1 for minima
     */
    private int direction;

    public Extremum(DataCurve curve, int index, boolean isMax)
    {
        this.curve = curve;
        this.index = index;
        if ( isMax ) {
            this.direction = +1;
        } else {
            this.direction = -1;
        }
    }

    @Override
    public int compareTo(Extremum e2) {
        // A maximum and a minimum cannot be ordered against each other.
        if ( this.direction != e2.direction ) {
            throw new UnsupportedOperationException();
        }

        // The more extreme entry compares greater. For minima at -3 and -1, c1 < c2 returns +1, so
        // -3 ranks above -1.
        double c1 = getHeight(), c2 = e2.getHeight();
        if ( c1 < c2 ) {
            return -this.direction;
        } else if ( c1 == c2 ) {
            return 0;
        } else {
            return this.direction;
        }
    }

    public Interval thresholdInterval(double threshold) {
        double level = this.curve.getValue(this.index);
        // If the extremum itself is not past the threshold (below it for a maximum, above it for a
        // minimum), there is no interval.
        if ( (level*this.direction) < (this.direction*threshold) ) {
            return null;
        }

        // The start defaults to 0 and becomes the index after the first failing sample to the
        // left. Example: values 0, 2, 5, 3, 1, a maximum at index 2 and threshold 2.5 stop at
        // index 1, so i = 2.
        int i = 0;
        for ( int index = this.index - 1; index >= 0; index-- ) {
            double v = this.curve.getValue(index);
            if ( (v*this.direction) < (this.direction*threshold) ) {
                i = index + 1;
                break;
            }
        }

        // The end is exclusive and defaults to the length. In the example index 4 (value 1) fails,
        // so j = 4 and the interval is 2..4.
        int j = this.curve.getLength();
        for ( int index = this.index + 1; index < this.curve.getLength();
              index++ )
        {
            double v = this.curve.getValue(index);
            if ( (v*this.direction) < (this.direction*threshold) ) {
                j = index;
                break;
            }
        }

        return new Interval(i, j);
    }

    /**
     * The threshold scales with the height: height 5 and fraction 0.5 give 2.5.
     */
    public Interval thresholdIntervalFraction(double thresholdFraction) {
        return thresholdInterval(getHeight()*thresholdFraction);
    }

    public DataCurve getCurve() {
        return this.curve;
    }

    public double getHeight() {
        return this.curve.getValue(this.index);
    }

    public int getIndex() {
        return this.index;
    }

    public double getPeak()
    { return this.curve.getValue(this.index); }

    public boolean isMaximum() {
        return this.direction == +1;
    }

    @Override
    public String toString() {
        if ( this.curve == null ) {
            return "no curve with extremum";
        }

        final DecimalFormat format = new DecimalFormat("0.########");
        return "  i=" + this.index + "  x=" + this.curve.getPosition(this.index) +
            "  height=" + format.format(getPeak());
    }
}
