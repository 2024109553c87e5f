package app.stats;

/**
    Encodes single-variable functions with piecewise-linear shape.
 */
public class PiecewiseLinearFunction implements ValueFunction
    {
    /** X/Y points, strictly monotonical growth in X dimension required. */
    private final double[][] points;

    /** @param points points/nodes of piecewise linear function, constant outside the covered range,
        length >= 1, point dimension == 2.
        X coordinates (point[*][0]) must be strictly monotonic grow.
     */
    public PiecewiseLinearFunction(double[][] points)
        {
        super();
        // parameter check
        if (points.length == 0)
            throw new IllegalArgumentException("at least one point required");

        // Only the first point is checked here; the loop checks the rest.
        if (points[0].length != 2)
            throw new IllegalArgumentException("point dimension must be 2");

        double endX = points[0][0];
        for (int i = 1; i < points.length; )
            {
            if (points[i].length != 2)
                throw new IllegalArgumentException("point dimension must be 2");

            // Rejecting equal X keeps dist in value() above zero.
            if (points[i][0] <= endX)
                throw new IllegalArgumentException("x must be strictly monotonically increasing");

            endX = points[i][0];

            i++;
            }
        // The array is stored by reference, so later changes by the caller alter the function.
        this.points = points;
        }

    @Override
    public double value(double x)
        {
        // NaN fails every comparison and would otherwise fall through to the last y.
        if (Double.isNaN(x))
            throw new IllegalArgumentException("x is NaN");
        // interpolate among known points
        double xa = points[0][0]; // first point defines left boundary
        double ya = points[0][1];
        if (x <= xa) // x left of first point: return first point's y value
            return ya;

        for (int p = 1; p < points.length; p++)
            {
            double xb = points[p][0];
            double yb = points[p][1];
            if (x <= xb)
                {
                // lerp
                double factor =  x - xa; // 0 to dist
                double dist = xb - xa; // always > 0.0
                double elong = yb - ya;
                // For example, points (0,0) and (10,5) with x = 4 give 2.
                return ya + (elong / dist) * factor;
                }

            xa = xb; // shift to next ==> loop
            ya = yb;
            }

        // last point defines right boundary
        return ya;
        }
    }
