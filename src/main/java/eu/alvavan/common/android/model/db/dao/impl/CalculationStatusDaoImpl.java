/*
 * Fetches a project's calculation status rows whose measurement start falls in a fixed 20-minute
 * window that begins at the given time.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.CalculationStatus;
import eu.alvavan.common.android.model.db.dao.CalculationStatusDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import app.axis.DateUtil;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class CalculationStatusDaoImpl extends RuntimeExceptionDaoEx<CalculationStatus, Integer> implements CalculationStatusDao {

	private final static Logger log = LoggerFactory.getLogger(CalculationStatusDaoImpl.class);
	
	public CalculationStatusDaoImpl(DatabaseHelper helper, Dao<CalculationStatus, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public List<CalculationStatus> findCalculationStatusesForProjectInTimeSlot(int projectId, Date measStartTime) {
		try {
			// The window end is 20 minutes after the start, taken from DateUtil.addMinutes. The
			// window is half-open: for a 10:00 start the end is 10:20, so rows starting at 10:00
			// or 10:19 are returned and a row at 10:20 belongs to the next window.
			Date measEndTime = DateUtil.addMinutes(measStartTime, 20);
			PreparedQuery<CalculationStatus> query = queryBuilder().where()
					.eq("project_id", projectId)
					.and()
					.ge("measStartTime", measStartTime)
					.and()
					.lt("measStartTime", measEndTime)
					.prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

}
