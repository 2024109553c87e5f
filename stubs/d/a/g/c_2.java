// Stand-in for the series style of the charting library imported as d.a.* (not served here): a
// colour, optionally a gradient from a start colour at one value to a stop colour at another.
package d.a.g;

import android.graphics.Color;

public class c_2 {

    private int color = Color.BLUE;
    private boolean gradient;
    private double gradientStartValue;
    private int gradientStartColor;
    private double gradientStopValue;
    private int gradientStopColor;

    /** The colour. */
    public int d() {
        return color;
    }

    /** Sets the colour. */
    public void m(int color) {
        this.color = color;
    }

    /** Turns the value gradient on or off. */
    public void n(boolean enabled) {
        gradient = enabled;
    }

    /** Sets the gradient's colour at its start value. */
    public void o(double value, int color) {
        gradientStartValue = value;
        gradientStartColor = color;
    }

    /** Sets the gradient's colour at its stop value. */
    public void p(double value, int color) {
        gradientStopValue = value;
        gradientStopColor = color;
    }

    /** The colour of a point of this value: the colour, or the gradient's colour at the value. */
    public int colorFor(double value) {
        if (!gradient || gradientStopValue == gradientStartValue) {
            return color;
        }
        double t = (value - gradientStartValue) / (gradientStopValue - gradientStartValue);
        float f = (float) Math.max(0, Math.min(1, t));
        return Color.argb(
                Math.round(Color.alpha(gradientStartColor) + f * (Color.alpha(gradientStopColor) - Color.alpha(gradientStartColor))),
                Math.round(Color.red(gradientStartColor) + f * (Color.red(gradientStopColor) - Color.red(gradientStartColor))),
                Math.round(Color.green(gradientStartColor) + f * (Color.green(gradientStopColor) - Color.green(gradientStartColor))),
                Math.round(Color.blue(gradientStartColor) + f * (Color.blue(gradientStopColor) - Color.blue(gradientStartColor))));
    }
}
