/*
 * Appends pairs to an ArrayList in insertion order; getPairs returns that live list, so changes
 * made through it show up in iteration.
 */
package app.util.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PairList<X,Y> implements PairCollection<X,Y> {

    private List<Pair<X, Y>> pairs = new ArrayList<>();

    public void add(X x, Y y) {
        pairs.add(new Pair<>(x, y));
    }

    @Override
    public List<Pair<X,Y>> getPairs() {
        return pairs;
    }

    @Override
    public Iterator<Pair<X, Y>> iterator() {
        return pairs.iterator();
    }
}
