/*
 * Queries sound signals by the start time of their measurement window, reaching area or project
 * through chained ORMLite joins. SoundSignal joins Measurement, which joins LoggerDeployment,
 * which joins Area for project lookups. Each filter sits on the innermost builder and is carried
 * outward by the joins. Both project lookups share a private helper that throws SQLException,
 * while the public methods log that exception and rethrow it unchecked.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.axis.DateUtil;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.model.db.dao.SoundSignalDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Dao implementation of sound signals.
 * 
 */
public class SoundSignalDaoImpl extends RuntimeExceptionDaoEx<SoundSignal, Integer>
		implements SoundSignalDao {

	private final static Logger log = LoggerFactory.getLogger(SoundSignalDaoImpl.class);

	public SoundSignalDaoImpl(DatabaseHelper helper,
			Dao<SoundSignal, Integer> innerDao) {
		super(helper, innerDao);
	}

	/**
	 * Load sound signals for a project and timeslot.
	 */
	private List<SoundSignal> loadSoundSignalInTimeSlot(int projectId, Date startTime,
			Date endTime) throws SQLException {
		PreparedQuery<SoundSignal> prepare = null;

		// The project filter starts on Area, and each following builder joins the previous one so
		// that the filter reaches SoundSignal.
		QueryBuilder<Area, Integer> qa = getHelper()
				.getAreaDao().queryBuilder();
		qa.where().eq("project_id", projectId);

		QueryBuilder<LoggerDeployment, Integer> qlds = getHelper()
				.getLoggerDeploymentDao().queryBuilder();
		qlds.join(qa);

		QueryBuilder<Measurement, Integer> qm = getHelper()
				.getMeasurementDao().queryBuilder();
		qm.join(qlds);

		// The window is half-open: measStartTime must be at least startTime and strictly before
		// endTime.
		prepare = queryBuilder().join(qm).where()
				.ge("measStartTime", startTime).and()
				.lt("measStartTime", endTime).prepare();

		log.debug("Executing query: {}", prepare.getStatement());

		return query(prepare);
	}

	@Override
	public List<SoundSignal> findSoundSignalsForAreaInTimeSlot(int areaId, Date startTime,
			Date endTime) {
		try {

			QueryBuilder<LoggerDeployment, Integer> qlds = getHelper()
					.getLoggerDeploymentDao().queryBuilder();
			// The area lookup does not need Area itself, because LoggerDeployment already holds
			// area_id.
			qlds.where().eq("area_id", areaId);

			QueryBuilder<Measurement, Integer> qm = getHelper()
					.getMeasurementDao().queryBuilder();
			qm.join(qlds);

			PreparedQuery<SoundSignal> prepare = queryBuilder().join(qm).where()
					.ge("measStartTime", startTime).and()
					.lt("measStartTime", endTime).prepare();
			log.debug("Executing query: {}", prepare.getStatement());

			return query(prepare);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<SoundSignal> findSoundSignalsForProjectInTimeSlot(int projectId,
			Date startTime) {
		try {
			// Uses a fixed slot ending 20 minutes after startTime, as DateUtil.addMinutes computes
			// it, so a start of 10:00 covers signals from 10:00 up to but excluding 10:20.
			return loadSoundSignalInTimeSlot(projectId, startTime, DateUtil.addMinutes(startTime, 20));
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<SoundSignal> findSoundSignalsForProjectInTimeSlot(int projectId,
			Date startTime, Date endTime) {
		try {
			// The caller chooses the end time here, and the same half-open rule applies.
			return loadSoundSignalInTimeSlot(projectId, startTime, endTime);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}


}
