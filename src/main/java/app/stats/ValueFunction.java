/*
 * Maps one double to another, as PiecewiseLinearFunction does.
 */
package app.stats;

public interface ValueFunction
    {
    double value(double x);
    }
