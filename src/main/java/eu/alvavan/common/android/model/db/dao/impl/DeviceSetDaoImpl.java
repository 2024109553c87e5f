/*
 * Looks up and removes device-set rows by their name column, using query and delete builders
 * inherited through RuntimeExceptionDaoEx. Both methods bind the name through a SelectArg, log the
 * prepared statement at debug level, and rethrow any SQLException as an unchecked RuntimeException
 * after logging it.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.DeviceSet;
import eu.alvavan.common.android.model.db.dao.DeviceSetDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;

public class DeviceSetDaoImpl extends RuntimeExceptionDaoEx<DeviceSet, Integer> implements
		DeviceSetDao {

	private static final Logger log = LoggerFactory.getLogger(DeviceSetDaoImpl.class);

	public DeviceSetDaoImpl(DatabaseHelper helper, Dao<DeviceSet, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public DeviceSet findDeviceSetForName(String name) {
		try {
			// SelectArg puts a placeholder into the statement and passes the name separately, so
			// SQL characters in it are matched literally.
			SelectArg sel = new SelectArg();
			sel.setValue(name);
			PreparedQuery<DeviceSet> query = this.queryBuilder().where()
					.eq("name", sel).prepare();
			log.debug("Executing query: {}", query.getStatement());
			// Only the first matching row is returned; other sets with the same name are ignored.
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void deleteDeviceSetForName(String name) {
		try {
			// bind the name as an argument so quotes in it cannot break the statement
			SelectArg sel = new SelectArg();
			sel.setValue(name);
			DeleteBuilder<DeviceSet, Integer> db = this.deleteBuilder();
			db.where().eq("name", sel);
			PreparedDelete<DeviceSet> query = db.prepare();
			log.debug("Executing query: {}", query.getStatement());
			// Unlike the lookup, this removes every row whose name matches.
			this.delete(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
