/*
 * Iterable, serializable group of pairs that also exposes them as a List.
 */
package app.util.collect;

import java.io.Serializable;
import java.util.List;

/**
 * Collection of key-value pairs.
 */
public interface PairCollection<X,Y> extends Iterable<Pair<X,Y>>, Serializable {

    List<Pair<X,Y>> getPairs();
}
