/*
 * Pair collection type whose first values are Date objects.
 */
package app.util.collect;

import java.util.Date;

public interface DatedPairs<Y> extends PairCollection<Date,Y> {
}
