/*
 * Finds the measurement of one repeater deployment at a given time through the DAO of
 * ProjectState's database.
 */
package app.data.local.repositories;

import androidx.annotation.Nullable;

import app.core.ProjectState;
import app.schedule.source.SourceWithGroups;

import eu.alvavan.common.android.model.db.RepeaterMeasurement;

import java.util.Date;

/**
 * DAO class for repeater measurements.
 *
 */
public class RepeaterMeasurementStore implements SourceWithGroups<Date, Date> {

  @Nullable
  @Override
  public RepeaterMeasurement findRepeaterMeasurement(int repeaterDeploymentId, Date time) {
    // May return null when no measurement matches, as the annotation allows.
    return ProjectState.getDatabase().getDb().getRepeaterMeasurementDao()
               .findMeasurementForRepeaterDeploymentAndDate(repeaterDeploymentId, time);
  }

}
