/*
 * Holds a first and a second value, but only the second has a getter; the no-arg constructor
 * leaves both null.
 */
package app.util.collect;

import java.io.Serializable;

/**
 * Key-value pair.
 *
 */
public class Pair<X, Y> implements Serializable {

        public Pair(X first, Y second) {
            this.first = first;
            this.second = second;
        }

    public Y getSecond() {
        return second;
    }

    public Pair()
        {}

        private X first;
        private Y second;
    }
