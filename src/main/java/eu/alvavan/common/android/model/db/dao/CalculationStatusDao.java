/*
 * ORMLite DAO for CalculationStatus with Integer ids, adding one query for a project's statuses in
 * a given time slot.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.CalculationStatus;

import java.util.Date;
import java.util.List;

public interface CalculationStatusDao extends Dao<CalculationStatus, Integer>
{

    List<CalculationStatus> findCalculationStatusesForProjectInTimeSlot(int projectId, Date timeSlot);

}
