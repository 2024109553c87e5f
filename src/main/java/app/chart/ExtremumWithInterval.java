/*
 * Extends Extremum with a threshold interval and a stored level. The interval stays null until
 * computeInterval runs or a copy brings one along. level holds only what setLevel or the copy
 * constructor puts there.
 */
package app.chart;

import java.text.DecimalFormat;

import app.stats.Interval;

public class ExtremumWithInterval extends Extremum {

    private double level;

    private Interval interval;

    public ExtremumWithInterval(
        DataCurve curve, int index, boolean isMax)
    {
        super(curve, index, isMax);
    }

    /**
     * k is passed as an absolute threshold, not a fraction, and interval becomes null when the
     * extremum does not pass it.
     */
    public void computeInterval(double k) {

        this.interval = thresholdInterval(k);
    }

    public double getLevel() {
        return this.level;
    }

    public Interval getInterval() {
        return this.interval;
    }

    /**
     * Moves curve-relative indices by the curve's offset minus the given offset, for example 100 -
     * 90 = 10. interval must already be set, and only the clone is shifted.
     */
    public Interval shiftedInterval(int offset) {
        Interval result = this.interval.clone();
        if (getCurve() != null) {
            result.shift(getCurve().getOffset() - offset);
        }
        return result;
    }

    public void setLevel(double threshold) {
        this.level = threshold;
    }

    @Override
    public String toString() {
        String result = super.toString();

        if (this.interval != null && getCurve() != null) {
            final DecimalFormat format = new DecimalFormat("0.########");
            // Prints the interval as positions in half-open bracket form.
            result += "  [" + format.format(getCurve().getPosition(
                this.interval.getStart())) + ", " + format.format(
                getCurve().getPosition(this.interval.getEnd()))+"[";
        }

        return result;
    }

    /**
     * The new object starts with a null interval and a level of 0.
     */
    public ExtremumWithInterval(Extremum source) {
        super(source.getCurve(), source.getIndex(), source.isMaximum());
    }

    public ExtremumWithInterval(ExtremumWithInterval source) {
        super(source.getCurve(), source.getIndex(), source.isMaximum());
        // The copy refers to the same Interval object as the source.
        this.interval = source.getInterval();
        this.level = source.getLevel();
    }
}
