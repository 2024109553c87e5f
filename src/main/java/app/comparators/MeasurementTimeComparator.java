/*
 * Orders measurements by start time, newest first, because the operands of compareTo are swapped
 * and the result is multiplied by sign, which starts from defaultSign. Before comparing, both
 * measurements are reloaded through the measurement DAO of the shared project database. Null
 * measurements sort first. Unless reversed is set, equal start times fall back to
 * compareSoundStart.
 */
package app.comparators;

import app.core.ProjectState;

import eu.alvavan.common.android.model.db.Measurement;

import java.util.Comparator;

public class MeasurementTimeComparator implements Comparator<Measurement> {

	private static int defaultSign = 1;

	/**
	 * A measurement without a sound signal sorts before one that has one, and these null cases
	 * ignore sign. Two sound signals are compared newest start first.
	 */
	private int compareSoundStart(Measurement lhs, Measurement rhs) {
		if (lhs.getSoundSignal() == null) {
			if (rhs.getSoundSignal() == null) {
				return 0;
			} else {
				return -1;
			}
		} else {
			if (rhs.getSoundSignal() == null) {
				return 1;
			} else {
				// both are not null
				return rhs.getSoundSignal().getMeasStartTime().compareTo(lhs.getSoundSignal().getMeasStartTime()) * sign;
			}
		}
	}

	private int sign;

	private boolean reversed = false;

	public MeasurementTimeComparator() {
		sign = defaultSign;
	}

	@Override
	public int compare(Measurement lhs, Measurement rhs) {
		if (lhs == null) {
			return (rhs == null) ? 0 : -1;
		}
		if (rhs == null) {
			return 1;
		}
		ProjectState.getDatabase().getDb().getMeasurementDao().refresh(lhs);
		ProjectState.getDatabase().getDb().getMeasurementDao().refresh(rhs);
		int result = rhs.getMeasStartTime().compareTo(lhs.getMeasStartTime());
		if (reversed) {
			return result * sign;
		}
		if (result == 0) {
			return compareSoundStart(lhs, rhs);
		}
		return result * sign;
	}
}
