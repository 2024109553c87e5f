/*
 * Fetches the histogram of the measurement a logger deployment took on a given date, by joining
 * histograms to measurements. The measurement DAO comes from the shared DatabaseHelper, and any
 * SQLException is logged and rethrown unchecked.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.MeasurementHistogram;
import eu.alvavan.common.android.model.db.dao.MeasurementHistogramDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.Date;

public class MeasurementHistogramDaoImpl extends
		RuntimeExceptionDaoEx<MeasurementHistogram, Integer> implements MeasurementHistogramDao {

	private static final Logger log = LoggerFactory.getLogger(MeasurementHistogramDaoImpl.class);

	public MeasurementHistogramDaoImpl(DatabaseHelper helper, Dao<MeasurementHistogram, Integer> dao) {
		super(helper, dao);
	}

	@Override
	public MeasurementHistogram findMeasurementHistogramForLoggerDeploymentAndDate(
			int loggerDeploymentid, Date measDate) {
		try {
			QueryBuilder<Measurement, Integer> measurementBuilder =
					getHelper().getMeasurementDao().queryBuilder();
			// Both conditions sit on the joined measurement builder. Only histograms linked to a
			// measurement with that deployment id and an exactly equal measDate qualify.
			measurementBuilder.where().eq("loggerDeployment_id", loggerDeploymentid)
					.and().eq("measDate", measDate);

			QueryBuilder<MeasurementHistogram, Integer> query = queryBuilder();
			query.join(measurementBuilder);

			PreparedQuery<MeasurementHistogram> prep = query.prepare();
			log.debug("Executing query: {}", prep.getStatement());

			// queryForFirst returns null when no histogram matches, and returns a single row even
			// when several histograms qualify.
			return queryForFirst(prep);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
