// Stand-in for the XY series of the charting library imported as d.a.* (not served here): a title,
// the scale it is drawn on and its x,y points.
package d.a.f;

import java.util.ArrayList;
import java.util.List;

public class d_2 {

    private final String title;
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<>();

    public d_2(String title) {
        this(title, 0);
    }

    public d_2(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    /** Adds a point. */
    public synchronized void a(double x, double y) {
        points.add(new double[] {x, y});
    }

    /** Removes all points. */
    public synchronized void d() {
        points.clear();
    }

    /** The number of points. */
    public synchronized int l() {
        return points.size();
    }

    /** The title. */
    public String t() {
        return title;
    }

    /** The x of the point at an index. */
    public synchronized double u(int index) {
        return points.get(index)[0];
    }

    public synchronized double valueAt(int index) {
        return points.get(index)[1];
    }

    public int scaleNumber() {
        return scaleNumber;
    }
}
