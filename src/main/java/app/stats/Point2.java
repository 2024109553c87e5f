/*
 * Mutable 2D point with public coordinates. Equality and hash use the doubles' bit patterns, so
 * NaN equals NaN while 0.0 and -0.0 differ.
 */
package app.stats;

public class Point2 {
    public double x;
    public double y;

    public Point2 () {
        this(0, 0);
    }

    public Point2 (double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Point2)) {
            return false;
        }

        Point2 pObj = (Point2) obj;
        if (Double.doubleToLongBits(this.x) != Double.doubleToLongBits(pObj.x)) {
            return false;
        }
        return (Double.doubleToLongBits(this.y) == Double.doubleToLongBits(pObj.y));
    }

    @Override
    public int hashCode () {
        long xlb = Double.doubleToLongBits(this.x);
        long ylb = Double.doubleToLongBits(this.y);
        // Both coordinates' bits are folded to ints and combined with 31, consistent with equals.
        return 31 * (31 + (int) (xlb ^ (xlb >>> 32))) + ((int) (ylb ^ (ylb >>> 32)));
    }
}
