/*
 * Rotates a list of points about the origin by an angle in degrees, counterclockwise for positive
 * angles, then multiplies both coordinates by a factor, returning new points. For example, (1, 0)
 * rotated by 90 and scaled by 2 becomes about (0, 2). Also clamps doubles or ints into a range.
 */
package app.stats;

import java.util.ArrayList;
import java.util.List;

public class Geometry
    {

    private static List<Point2> scale(List<Point2> pts, double scale)
        {
        List<Point2> retval = new ArrayList<Point2>();

        for (Point2 point2 : pts)
            {
            retval.add(new Point2(point2.x*scale, point2.y*scale));
            }

        return retval;
        }

    public static List<Point2> rotateAndScale(List<Point2> pts, double rotation, double scale)
        {
        List<Point2> rr = new ArrayList<Point2>();

        // Math.cos and Math.sin take radians, so the degree argument is converted once before the
        // loop.
        double rot = Math.toRadians(rotation);
        for (Point2 point2 : pts)
            {
            double x = point2.x;
            double y = point2.y;
            rr.add(new Point2(x * Math.cos(rot) - y * Math.sin(rot), x
                    * Math.sin(rot) + y * Math.cos(rot)));
            }

        return scale(rr, scale);
        }

    public static double clamp(double val, double min, double max)
        {
        // The lower bound is checked first, so if min exceeds max every value below min returns
        // min.
        if (val < min)
            {
            val = min;
            }
        else if (val > max)
            {
            val = max;
            }

        return val;
        }

    public static int clamp(int val, int min, int max)
        {
        if (val < min)
            {
            val = min;
            }
        else if (val > max)
            {
            val = max;
            }

        return val;
        }

    }
