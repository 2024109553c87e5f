// Stand-in for the XY dataset of the charting library imported as d.a.* (not served here): the
// ordered list of series that a chart draws.
package d.a.f;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    private final List<d_2> series = new ArrayList<>();

    /** Adds a series. */
    public synchronized void a(d_2 added) {
        series.add(added);
    }

    /** All series, in order. */
    public synchronized d_2[] d() {
        return series.toArray(new d_2[0]);
    }

    /** The series at an index. */
    public synchronized d_2 e(int index) {
        return series.get(index);
    }

    /** The number of series. */
    public synchronized int f() {
        return series.size();
    }

    /** Removes the series at an index. */
    public synchronized void g(int index) {
        series.remove(index);
    }
}
