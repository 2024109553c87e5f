/*
 * Finds the logger-set entry that links a given logger to a device set identified by name, by
 * joining the entry table to the device-set table. Query errors are logged and rethrown as
 * unchecked exceptions.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.DeviceSet;
import eu.alvavan.common.android.model.db.LoggerSetEntry;
import eu.alvavan.common.android.model.db.dao.LoggerSetEntryDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;

public class LoggerSetEntryDaoImpl extends RuntimeExceptionDaoEx<LoggerSetEntry, Integer> implements
		LoggerSetEntryDao {

	private static final Logger log = LoggerFactory.getLogger(LoggerSetEntryDaoImpl.class);

	public LoggerSetEntryDaoImpl(DatabaseHelper helper, Dao<LoggerSetEntry, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public LoggerSetEntry findEntryForDeviceSetNameAndLoggerId(String deviceSetName, int loggerId) {
		try {
			// The name is passed through a SelectArg, so it is bound as a query parameter rather
			// than written into the SQL text.
			SelectArg deviceSetNameSelectArg = new SelectArg();
			deviceSetNameSelectArg.setValue(deviceSetName);

			QueryBuilder<DeviceSet, Integer> entryBuilder =
					getHelper().getDeviceSetDao().queryBuilder();
			entryBuilder.where().eq("name", deviceSetNameSelectArg);
			QueryBuilder<LoggerSetEntry, Integer> query = queryBuilder();
			// The join keeps only entries whose device set has that name, and the logger_id
			// condition applies on the entry side. queryForFirst then returns one match, or null
			// if there is none.
			query.join(entryBuilder);
			query.where().eq("logger_id", loggerId);

			PreparedQuery<LoggerSetEntry> execQuery = query.prepare();
			log.debug("Executing query: {}", execQuery.getStatement());
			return queryForFirst(execQuery);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
