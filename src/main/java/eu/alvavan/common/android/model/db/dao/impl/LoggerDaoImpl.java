/*
 * Queries logger entities by scanner model, serial number, deployment ids and device-set name.
 * Lookups that cross tables build a query builder for each related table from the helper's DAOs
 * and join them onto the logger query. Errors are logged and rethrown as RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import app.device.type.ScannerModel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.DeviceSet;
import eu.alvavan.common.android.model.db.Logger;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.LoggerSetEntry;
import eu.alvavan.common.android.model.db.dao.LoggerDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoggerDaoImpl extends RuntimeExceptionDaoEx<Logger, Integer> implements LoggerDao {

	/**
	 * The entity class imported here is also named Logger, so the SLF4J type is written out in
	 * full.
	 */
	private static final org.slf4j.Logger log = LoggerFactory.getLogger(LoggerDaoImpl.class);

	public LoggerDaoImpl(DatabaseHelper helper, Dao<Logger, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public List<Logger> findLoggersForLoggerType(ScannerModel type) {
		try {
			PreparedQuery<Logger> query = this.queryBuilder().where()
					.eq("type", type)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Integer> findLoggerSerialNosForDeploymentIds(List<Integer> deploymentIds) {
		try {
			QueryBuilder<LoggerDeployment, Integer> deploymentQB = getHelper().getLoggerDeploymentDao().queryBuilder();
			deploymentQB.where().in("id", deploymentIds);
			// Only id and serialNo are selected, so the returned Logger objects have just those
			// fields filled. Distinct collapses several deployments of one logger into a single
			// row, e.g. deployments 5 and 6 both on serial 1234 give one entry, not two.
			PreparedQuery<Logger> query = this.queryBuilder().join(deploymentQB)
					.selectColumns("id").selectColumns("serialNo").distinct().prepare();
			log.debug("Executing query: {}", query.getStatement());
			List<Logger> loggers = query(query);
			List<Integer> serialNos = new ArrayList<Integer>();
			for (Logger logger : loggers) {
				serialNos.add(logger.getSerialNo());
			}
			return serialNos;
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public Logger findLoggerForSerialNo(int serialNo) {
		try {
			PreparedQuery<Logger> query = this.queryBuilder().where()
					.eq("serialNo", serialNo)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			// Returns the first logger with this serial number; other rows with the same number
			// are not seen.
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Logger> findLoggersWithUnMatchingLoggerType(ScannerModel type) {
		try {
			PreparedQuery<Logger> query = this.queryBuilder().where()
					.not().eq("type", type)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Logger> findLoggersForDeviceSet(String deviceSetName) {
		try {
			// The name is bound through SelectArg on the device-set builder, and the join path
			// runs logger to set entry to device set. With no distinct, a logger listed by more
			// than one matching entry comes back once per entry.
			SelectArg sel = new SelectArg();
			sel.setValue(deviceSetName);
			QueryBuilder<DeviceSet, Integer> deviceSetQB = getHelper().getDeviceSetDao().queryBuilder();
			deviceSetQB.where().eq("name", sel);
			QueryBuilder<LoggerSetEntry, Integer> loggerSetEntryQB = getHelper().getLoggerSetEntryDao().queryBuilder();
			loggerSetEntryQB.join(deviceSetQB);
			PreparedQuery<Logger> query = this.queryBuilder().join(loggerSetEntryQB).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
