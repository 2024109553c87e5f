/*
 * ORMLite DAO contract for Event entities with Integer ids, adding list queries by project id or
 * area id, each with a variant that also takes from and to dates.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.Event;

import java.util.Date;
import java.util.List;

public interface EventDao extends Dao<Event, Integer> {
    List<Event> findEventsForProject(int projectId);
    List<Event> findEventsForProjectInTimeSlot(int projectId, Date from, Date to);
    List<Event> findEventsForArea(int areaId);
    List<Event> findEventsForAreaInTimeSlot(int areaId, Date from, Date to);
}
