/*
 * Reads the entries linking measurements to events in both directions: from a measurement id to
 * its event, and from an event id to all of its entries. Each method builds a single equality
 * query and turns SQLException into an unchecked exception after logging it.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Event;
import eu.alvavan.common.android.model.db.MeasurementEventEntry;
import eu.alvavan.common.android.model.db.dao.MeasurementEventEntryDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.List;

public class MeasurementEventEntryDaoImpl extends
		RuntimeExceptionDaoEx<MeasurementEventEntry, Integer> implements MeasurementEventEntryDao {

	private static final Logger log = LoggerFactory.getLogger(MeasurementEventEntryDaoImpl.class);

	public MeasurementEventEntryDaoImpl(DatabaseHelper helper,
			Dao<MeasurementEventEntry, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public Event findEventForMeasurement(int id) {
		try {
			PreparedQuery<MeasurementEventEntry> query =
					queryBuilder().where().eq("measurement_id", id).prepare();

			log.debug("Executing query: {}", query.getStatement());
			List<MeasurementEventEntry> entries = query(query);
			// Only the first entry's event is returned. A measurement with entries for several
			// events yields whichever entry the database lists first, and one with no entries
			// yields null.
			if (entries != null && !entries.isEmpty()) {
				return entries.get(0).getEvent();
			}
			else {
				return null;
			}
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<MeasurementEventEntry> findMeasurementEntriesForEvent(int eventId) {
		try {
			PreparedQuery<MeasurementEventEntry> query =
					queryBuilder().where().eq("event_id", eventId).prepare();

			log.debug("Executing query: {}", query.getStatement());
			// The list is returned as query produced it, with no ordering applied.
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
