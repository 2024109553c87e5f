/*
 * Holds a numeric range and converts it to and from an index Interval over a Curve's samples. The
 * first constructor argument is stored in the field named second and read back by getFirst,
 * setFirst and the leading value of toString. The field named first holds the other end.
 */
package app.stats;

import app.chart.Curve;
import java.text.DecimalFormat;

public class Span {

	private double second;
	private double first;

	public Span(double first, double second) {
		super();
		this.second = first;
		this.first = second;
	}

	public double getSecond() {
		return first;
	}

	public double getFirst() {
		return second;
	}

	public void setSecond(double first) {
		this.first = first;
	}

	public void setFirst(double second) {
		this.second = second;
	}

	/**
	 * Converts the span's start and end values to indices of the curve's sample array.
	 * 
	 * Returns null if the curve's delta is too small.
	 */
	public Interval toIndexRange(Curve curve) {
		// A delta at or below 1e-8 yields null rather than scaling by a near-zero step.
		if (curve.getDelta()>1e-8) {
			double scale = 1/curve.getDelta();
			int xoffset = curve.getOffset();
			int first = (int) Math.round((second * scale) -xoffset);
			// Adding 1 makes the end exclusive. Example: range 0.5..1.0, delta 0.5 and offset 0
			// give Interval 1..3.
			int second = (int) Math.round((this.first * scale) -xoffset + 1);
			return new Interval(first, second);
		} else {
			return null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof Span)) return false;
		Span other = (Span) obj;
		// Comparing bits makes NaN equal NaN and 0.0 differ from -0.0, consistent with hashCode.
		if (Double.doubleToLongBits(first) != Double.doubleToLongBits(other.first)) return false;
		if (Double.doubleToLongBits(second) != Double.doubleToLongBits(other.second)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(first);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(second);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public String toString() {
		DecimalFormat fmt = new DecimalFormat("0.###");
		return fmt.format(second) +  ", " + fmt.format(first);
	}

	/**
	 * Unlike toIndexRange, this ignores any curve offset.
	 */
	public Span(Interval interval, double delta) {
		second = interval.getStart() * delta;
		// Subtracting 1 undoes the exclusive end, so Interval 1..3 at delta 0.5 gives 0.5..1.0.
		first = (interval.getEnd()-1) * delta;
	}
	

}
