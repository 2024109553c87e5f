/*
 * Orders timed records by end date ascending; records without an end date sort before all dated
 * ones, and two undated records compare equal.
 */
package app.comparators;

import app.measurement.signal.TimedRecord;

import java.util.Comparator;

public class EndDateComparator implements Comparator<TimedRecord> {

	@Override
	public int compare(TimedRecord lhs, TimedRecord rhs) {
		if (lhs.getEndDate() == null) {
			return (rhs.getEndDate() == null) ? 0 : -1;
		}
		if (rhs.getEndDate() == null) {
			return 1;
		}
		return lhs.getEndDate().compareTo(rhs.getEndDate());
	}
}
