/*
 * Fetches the single alpha measurement for an alpha deployment id and date from its DAO. Null is
 * allowed when nothing matches.
 */
package app.data.local.repositories;

import androidx.annotation.Nullable;

import app.core.ProjectState;
import app.schedule.source.SourceWithDates;

import eu.alvavan.common.android.model.db.AlphaMeasurement;

import java.util.Date;

public class AlphaMeasurementRepository implements SourceWithDates<Date, Date> {

	@Nullable
	@Override
	public AlphaMeasurement findMeasurement(int id2, Date theDate) {
		return ProjectState.getDatabase().getDb().getAlphaMeasurementDao()
				.findMeasurementForAlphaDeploymentAndDate(id2, theDate);
	}
}
