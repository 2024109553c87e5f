/*
 * Holds a half-open index range that can be built from indices or from positions divided by a
 * sample spacing. Intervals are ordered only by start, can be intersected, shifted and printed
 * with a scale factor. They are mutable through shift.
 */
package app.stats;

import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
    A half-open integer interval <tt>[start, end[</tt>.
 */
public class Interval implements Comparable<Interval>
    {
    protected Logger log;
    /** Position of interval start (inclusive). */
    private int start;
    /** Position of interval end (exclusive). */
    private int end;

    public Interval(int startingIndex, int endingIndex)
        {
        super();
        log = LoggerFactory.getLogger(Interval.class);
        // A negative start is logged and replaced by 0 instead of being rejected, unlike in the
        // position constructor.
        if (startingIndex < 0)
            {
            log.error("startingIndex is an illegal argument {}", startingIndex);
            startingIndex = 0;
            }
        this.start = startingIndex;
        this.end = endingIndex;
        // The check runs after the start adjustment, so (-3, -1) becomes start 0, end -1 and still
        // throws.
        if (this.start > this.end)
            throw new IllegalArgumentException();
        }

    @Override
    public Interval clone()
        {
        return new Interval(start, end);
        }

    /** Order by start position. 
     * @return negative value, zero, or positive 
     */
    @Override
    public int compareTo(Interval other)
        {
        // End is ignored, so [2,4[ and [2,9[ compare as equal.
        if (start < other.getStart())
            return -1;
        else if (start > other.getStart())
            return 1;
        else return 0;
        }

    public boolean contains(int index)
        {
        return index >= start && index < end;
        }

    public int getEnd()
        {
        return end;
        }

    public int length()
        {
        return end - start;
        }

    /** Return null if there is no overlapping region and the common
     region otherwise.
     * @param other used for intersection
     * @return intersected region
     */
    public Interval intersect(Interval other)
        {
        if (!overlaps(other))
            return null;
        return new Interval(Math.max(start, other.start), Math.min(end, other.end));
        }

    public int getStart()
        {
        return start;
        }

    public boolean overlaps(Interval other)
        {
        // Touching intervals such as [0,3[ and [3,5[ do not overlap, so intersect returns null for
        // them.
        return (other.end > start && other.start < end);
        }

    /**
     * No range check is done here, so shifting can make start negative.
     */
    public void shift(int offset)
        {
        this.start += offset;
        this.end += offset;
        }

    public String format(double f)
        {
        DecimalFormat frm = new DecimalFormat("0.###");
        // Indices are multiplied by f and shown with up to three decimals, for example [2,5[ with
        // f 0.5 gives "[1, 2.5[".
        return "[" + frm.format(this.start * f) + ", "
            + frm.format(this.end * f) + "[";
        }

    public Interval(double startPos, double endPos, double sampleDeltaPerUnit)
        {
        super();
        log = LoggerFactory.getLogger(Interval.class);
        // Start is rounded but end is truncated plus one, so the sample at endPos is included:
        // startPos 1.0, endPos 2.2, spacing 0.5 gives [2,5[.
        int s = (int) Math.round(startPos / sampleDeltaPerUnit);
        this.start = s;
        if (s < 0)
            throw new IllegalArgumentException();
        int e = (int) (endPos / sampleDeltaPerUnit) + 1;
        this.end = e;
        if (s > e)
            throw new IllegalArgumentException();
        }

    @Override
    public String toString()
        {
        return "[" + start + "," + end + "[";
        }
    }
