/*
 * ORMLite DAO for CorrelationCalculationDate with Integer ids. Beyond inherited CRUD, it deletes a
 * project's dates between a start and end, finds the minimum or maximum date, and checks a time
 * slot.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.CorrelationCalculationDate;

import java.util.Date;

public interface CorrelationCalculationDateDao extends Dao<CorrelationCalculationDate, Integer>
{

    void deleteCorrelationCalculationDatesForProject(int projectId, Date start, Date end);

    Date findMinCorrelationCalculationDateForProject(int projectId, boolean getOldest);

    Date findMaxCorrelationCalculationDateForProject(int projectId, boolean getYoungest);

    Boolean containsCalculationDateForProject(int projectId, Date timeSlot);

}
