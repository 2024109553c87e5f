/*
 * Pair list keyed by Date, usable wherever DatedPairs is expected.
 */
package app.util.collect;

import java.util.Date;

public class DatedPairList<Y> extends PairList<Date,Y> implements DatedPairs<Y> {
}
