package app.chart;

import java.util.Comparator;
import java.util.Objects;

/**
 * Reverses Extremum's natural order, so sorting puts the most extreme entries first; both
 * arguments must be non-null.
 */
public class ExtremumComparator implements Comparator<Extremum> {

    @Override
    public int compare(Extremum o1, Extremum o2) {
        Objects.requireNonNull(o1, "o1");
        Objects.requireNonNull(o2, "o2");

        return -o1.compareTo(o2);
    }
}
