/*
 * Queries and deletes MeasurementPeriod rows through ORMLite. Most methods filter on the area_id
 * column; the project lookup instead joins the Area table through the helper. The two time lookups
 * treat both ends of a period as inclusive, so a period that only touches the requested instant or
 * range still matches. Each method logs a SQLException and rethrows it wrapped in a
 * RuntimeException, keeping the original as the cause.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.MeasurementPeriod;
import eu.alvavan.common.android.model.db.dao.MeasurementPeriodDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * DAO class for accessing/modifying the persistent {@link MeasurementPeriod} instances.
 *
 */
public class MeasurementPeriodDaoImpl extends RuntimeExceptionDaoEx<MeasurementPeriod, Integer> implements MeasurementPeriodDao {

    private final static Logger log = LoggerFactory.getLogger(MeasurementPeriodDaoImpl.class);

    /**
     * Passes the helper and the underlying ORMLite DAO to the base class. The helper is later
     * reached through getHelper() to get the Area DAO for the project join.
     */
    public MeasurementPeriodDaoImpl(DatabaseHelper databaseHelper, Dao<MeasurementPeriod, Integer> dao) {
        super(databaseHelper, dao);
    }

    @Override
    public void deleteMeasurementPeriodsForArea(int areaId) {
        try {
            // Builds a DELETE limited to one area. An area with no periods deletes nothing and
            // raises no error, and the number of affected rows is discarded.
            DeleteBuilder<MeasurementPeriod, Integer> deleteBuilder = deleteBuilder();
            Where<MeasurementPeriod, Integer> where = deleteBuilder.where();
            where.eq("area_id", areaId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            log.error("Error executing query", e);
            // Turning the checked SQLException into an unchecked one lets the interface methods
            // declare no throws clause; the cause is kept for the stack trace.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<MeasurementPeriod> findMeasurementPeriodsForProject(int projectId) {
        try {
            // The project filter is placed on the Area query builder, not on periods. The join
            // below applies it, so only periods whose area row has this project_id come back.
            QueryBuilder<Area, Integer> areaQueryBuilder = this.getHelper().getAreaDao().queryBuilder();
            Where<Area, Integer> areaWhere = areaQueryBuilder.where();
            areaWhere.eq("project_id", projectId);
            
            QueryBuilder<MeasurementPeriod, Integer> builder = queryBuilder();
            // ORMLite links the two tables through the foreign field that maps MeasurementPeriod
            // to Area. No ORDER BY is set, so the result order is whatever the database yields.
            PreparedQuery<MeasurementPeriod> query = builder
                    .join(areaQueryBuilder)
                    .prepare();

            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    @NonNull
    public List<MeasurementPeriod> findOverlappingPeriodsForArea(Date startTime, Date endTime, int areaId) {
        try {
            Where<MeasurementPeriod, Integer> where = queryBuilder().where();
            // Interval overlap test: stored [startDate, endDate] overlaps requested [startTime,
            // endTime] when endDate >= startTime and startDate <= endTime. Example: a period from
            // 10:00 to 11:00 matches a request from 11:00 to 12:00 because both bounds are
            // inclusive, while a request from 11:01 to 12:00 does not match.
            PreparedQuery<MeasurementPeriod> query = where.eq("area_id", areaId)
                    .and().ge("endDate", startTime)
                    .and().le("startDate", endTime)
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Nullable
    @Override
    public MeasurementPeriod loadMeasurementPeriodForAreaAndMeasStartTime(int areaId, Date measurementStartTime) {
        try {
            Where<MeasurementPeriod, Integer> where = queryBuilder().where();
            // Finds the period that contains the instant, with both bounds inclusive, so a
            // measurement starting exactly at a period's endDate still belongs to that period.
            PreparedQuery<MeasurementPeriod> query =
                    where.eq("area_id", areaId)
                    .and().le("startDate", measurementStartTime)
                    .and().ge("endDate", measurementStartTime)
                    .prepare();
            log.debug("Executing query: {}", query.getStatement());
            List<MeasurementPeriod> results = query(query);
            // When overlapping periods both contain the instant, the first row the database
            // returns is used, with no ordering applied. Null means no period of the area covers
            // the instant.
            return results.isEmpty() ? null : results.get(0);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
