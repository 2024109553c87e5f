// Stand-in for the XY series style of the charting library imported as d.a.* (not served here):
// a series style with a point style, filled points and a line width.
package d.a.g;

public class e extends c_2 {

    private d.a.e.e pointStyle;
    private boolean fillPoints;
    private float lineWidth = 1;

    /** Sets the filling of points. */
    public void D(boolean fill) {
        fillPoints = fill;
    }

    /** Sets the line width, also the size of a point. */
    public void E(float width) {
        lineWidth = width;
    }

    /** Sets the point style. */
    public void F(d.a.e.e style) {
        pointStyle = style;
    }

    /** The line width. */
    public float y() {
        return lineWidth;
    }

    public d.a.e.e pointStyle() {
        return pointStyle;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }
}
