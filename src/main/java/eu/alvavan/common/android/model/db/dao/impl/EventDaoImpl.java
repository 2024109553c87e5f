/*
 * Queries events by area, by project and by creation-time window, and deletes an event together
 * with its logger deployments. Project lookups reach events through a join with an area query
 * builder taken from the helper's area DAO. Each query method logs its statement and rethrows any
 * SQLException as a RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Event;
import eu.alvavan.common.android.model.db.MeasurementEventEntry;
import eu.alvavan.common.android.model.db.dao.EventDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDaoImpl extends RuntimeExceptionDaoEx<Event, Integer> implements EventDao {

	private static final Logger log = LoggerFactory.getLogger(EventDaoImpl.class);

	public EventDaoImpl(DatabaseHelper helper, Dao<Event, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public List<Event> findEventsForArea(int areaId) {
		try {
			PreparedQuery<Event> query = this.queryBuilder().where()
					.eq("area_id", areaId).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Event> findEventsForProject(int projectId) {
		try {
			// The project filter sits on the area builder; ORMLite's join links events to areas
			// through the event's foreign reference and ANDs the area's where clause onto the
			// event query.
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao()
					.queryBuilder();
			areaQB.where().eq("project_id", projectId);
			QueryBuilder<Event, Integer> qb = this.queryBuilder();
			qb.join(areaQB);
			PreparedQuery<Event> query = qb.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The deployment ids are gathered from the event's measurement entries while the event still
	 * exists. The deployments are deleted first and the event by id last. No try/catch wraps this
	 * method, so errors arrive as the called DAOs raise them.
	 */
	public void deleteEventAndAssociatedData(int eventId) {
		// first: find associated measurement entries
		List<MeasurementEventEntry> entries = getHelper()
				.getMeasurementEventEntryDao()
				.findMeasurementEntriesForEvent(eventId);
		// delete logger deployments
		List<Integer> loggerDeploymentIds = new ArrayList<Integer>();
		for (MeasurementEventEntry entry : entries) {
			loggerDeploymentIds.add(entry.getMeasurement().getDeploymentId());
		}
		getHelper().getLoggerDeploymentDao().deleteIds(loggerDeploymentIds);
		// afterwards delete the event
		this.deleteById(eventId);
	}

	@Override
	public List<Event> findEventsForProjectInTimeSlot(int projectId,
			Date startTime, Date endTime) {
		try {
			QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao()
					.queryBuilder();
			areaQB.where().eq("project_id", projectId);
			QueryBuilder<Event, Integer> qb = this.queryBuilder();
			// The window is half-open: with slots 10:00-11:00 and 11:00-12:00, an event created at
			// exactly 11:00 falls only into the second.
			qb.join(areaQB).where().ge("createdTime", startTime)
					.and().lt("createdTime", endTime);
			PreparedQuery<Event> query = qb.prepare();
			List<Event> ents = query(query);
			// Logged after the query runs, so the statement and count appear only when it
			// succeeds.
			log.debug("Found {} events when executing query: {}", ents.size(),
					query.getStatement());
			return ents;
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Event> findEventsForAreaInTimeSlot(int areaId, Date startTime, Date endTime) {
		try {
			QueryBuilder<Event, Integer> eventQ = this.queryBuilder();
			// Same half-open window as the project variant, but filtered on the event's own
			// area_id, so no join is needed.
			eventQ.where().eq("area_id", areaId).and().ge("createdTime", startTime)
					.and().lt("createdTime", endTime);
			PreparedQuery<Event> query = eventQ.prepare();
			List<Event> ents = query(query);
			log.debug("Found {} events when executing query: {}", ents.size(),
					query.getStatement());
			return ents;
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
