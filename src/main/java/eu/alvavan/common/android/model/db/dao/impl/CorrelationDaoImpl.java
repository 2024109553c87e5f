/*
 * Reads and deletes correlation rows through ORMLite on top of the base DAO, whose helper supplies
 * the DAOs of related tables. Finders filter on correlation columns directly, or chain joins from
 * correlation through sound signal, measurement, logger deployment and area. Two finders resolve
 * ids with raw SQL and then load the full rows. Delete methods collect the filter band ids tied to
 * each correlation through fetchFilterBandIds, delete those filter bands and then the
 * correlations; one variant also deletes both logger deployments of each correlation. Public
 * methods that catch a checked SQLException log it and rethrow it wrapped in RuntimeException.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import app.deployment.logger.correlation.SignalPairCorrelation;
import app.measurement.filter.SpectrumFilter;
import c.a.a.g.timing.StopWatch;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Correlation;
import eu.alvavan.common.android.model.db.CorrelationMetaInfo;
import eu.alvavan.common.android.model.db.FilterBand2;
import eu.alvavan.common.android.model.db.LoggerDeployment;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.SoundSignal;
import eu.alvavan.common.android.model.db.dao.CorrelationDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CorrelationDaoImpl extends RuntimeExceptionDaoEx<Correlation, Integer> implements CorrelationDao {

    private static final org.slf4j.Logger log = LoggerFactory.getLogger(CorrelationDaoImpl.class);

    public CorrelationDaoImpl(DatabaseHelper helper, Dao<Correlation, Integer> dao) {
        super(helper, dao);
    }

    /**
     * Deletes the filter bands of the given correlations, then the correlations themselves with
     * one IN delete by id. All ids are gathered before anything is deleted, so the filter band
     * lookups run against unchanged rows. Unlike deleteCorrelationsAndAssociatedData, the
     * correlations are not refreshed here, so each must already carry its id, both logger
     * deployment ids and a first sound signal that has its id.
     */
    private void deleteCorrelationsAndAssociatedFilterBands(List<? extends SignalPairCorrelation> correlations) throws SQLException {
        List<Integer> correlationIds = new ArrayList<Integer>(correlations.size());
        List<Integer> filterBandIds = new ArrayList<Integer>();

        for (SignalPairCorrelation<Date> correlation : correlations) {
            // fetchFilterBandIds refreshes a sound signal and runs a query for each correlation,
            // so the cost grows with the list size.
            filterBandIds.addAll(fetchFilterBandIds(correlation));
            correlationIds.add(correlation.getId());
        }
        // An empty list still reaches both deletes, with empty id lists, unlike the
        // deployment-pair methods, which skip their deletes.
        getHelper().getFilterBand2Dao().deleteIds(filterBandIds);

        DeleteBuilder<Correlation, Integer> correlationDeleteBuilder = deleteBuilder();
        correlationDeleteBuilder.where().in("id", correlationIds);
        PreparedDelete<Correlation> correlationDelete = correlationDeleteBuilder.prepare();
        delete(correlationDelete);
    }

    /**
     * Loads one correlation by id and passes it to the list variant, so its filter bands, its own
     * row and both of its logger deployments are removed.
     */
    public void deleteCorrelationAndAssociatedData(int correlationId) {
        SignalPairCorrelation<Date> correlation = queryForId(correlationId);
        List<SignalPairCorrelation<Date>> correlations = new ArrayList<SignalPairCorrelation<Date>>();
        correlations.add(correlation);

        deleteCorrelationsAndAssociatedData(correlations);
    }

    /**
     * Deletes, in this order, the filter bands, the correlations and the logger deployments on
     * either side of each correlation. Deployment ids are not de-duplicated: two correlations that
     * share deployment 5 put 5 into the list twice.
     */
    public void deleteCorrelationsAndAssociatedData(List<? extends SignalPairCorrelation> correlations) {
        List<Integer> filterBandIds = new ArrayList<Integer>();
        List<Integer> correlationIds = new ArrayList<Integer>(correlations.size());
        List<Integer> loggerDeploymentIds = new ArrayList<Integer>();

        for (SignalPairCorrelation<Date> correlation : correlations) {
            // Each element is cast to Correlation, so any other SignalPairCorrelation type fails
            // here. The refresh reloads the fields from the row, so the ids read below come from
            // the database and not from the caller's copy.
            refresh((Correlation) correlation);
            correlationIds.add(correlation.getId());
            loggerDeploymentIds.add(correlation.getLoggerDeploymentId1());
            loggerDeploymentIds.add(correlation.getLoggerDeploymentId2());

            filterBandIds.addAll(fetchFilterBandIds(correlation));
        }
        getHelper().getFilterBand2Dao().deleteIds(filterBandIds);
        deleteIds(correlationIds);
        getHelper().getLoggerDeploymentDao().deleteIds(loggerDeploymentIds);
    }

    /**
     * Deletes every correlation whose first deployment is loggerDeploymentId1 and whose second is
     * loggerDeploymentId2, together with their filter bands. The pair is ordered: (1,2) does not
     * match a row stored as (2,1). The result is null when nothing matched; otherwise it is a 2 by
     * n array of sound signal ids. For example, correlations with signals (11,12) and (21,22)
     * yield {{11,21},{12,22}}.
     */
    public int[][] deleteCorrelationsAndFilterBandsBetweenDeployments(int loggerDeploymentId1, int loggerDeploymentId2) {
        try {
            QueryBuilder<Correlation, Integer> queryBuilder = getHelper().getCorrelationDao().queryBuilder();
            queryBuilder.where().eq("loggerDeployment1_id", loggerDeploymentId1).and()
                    .eq("loggerDeployment2_id", loggerDeploymentId2);
            PreparedQuery<Correlation> query = queryBuilder.prepare();
            List<Correlation> correlations = query(query);
            log.debug("Found {} correlations when executing query: {}", correlations.size(), query.getStatement());

            // row 0 holds the first, row 1 the second sound signal id of each deleted correlation
            int[][] soundsignalMapping = null;
            // No match skips every delete and leaves the mapping null, so callers must test for
            // null and not for an empty array.
            if (!correlations.isEmpty()) {
                soundsignalMapping = new int[2][correlations.size()];
                List<Integer> correlationIds = new ArrayList<Integer>(correlations.size());
                List<Integer> filterBandIds = new ArrayList<Integer>();
                // Both rows are written at the same pos, so column pos of row 0 and of row 1
                // always describe the same correlation, in query order.
                int pos = 0;
                for (Correlation correlation : correlations) {
                    filterBandIds.addAll(fetchFilterBandIds(correlation));
                    correlationIds.add(correlation.getId());
                    soundsignalMapping[0][pos] = correlation.getSoundSignalId1();
                    soundsignalMapping[1][pos] = correlation.getSoundSignalId2();
                    pos++;
                }
                getHelper().getFilterBand2Dao().deleteIds(filterBandIds);

                DeleteBuilder<Correlation, Integer> correlationDeleteBuilder = deleteBuilder();
                correlationDeleteBuilder.where().in("id", correlationIds);
                PreparedDelete<Correlation> correlationDelete = correlationDeleteBuilder.prepare();
                delete(correlationDelete);
            }
            return soundsignalMapping;
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Works like the deployment-pair delete but also requires measDate to equal measurementDate
     * exactly, via findCorrelationsForLoggerDeploymentsAndDate. It returns null or the 2 by n
     * sound signal mapping in the same way.
     */
    public int[][] deleteCorrelationsAndFilterBandsBetweenDeploymentsAndDate(int loggerDeployment1Id, int loggerDeployment2Id, Date measurementDate) {
        try {
            List<Correlation> correlations = findCorrelationsForLoggerDeploymentsAndDate(loggerDeployment1Id, loggerDeployment2Id, measurementDate);
            log.debug("Found {} correlations ", correlations.size());

            // row 0 holds the first, row 1 the second sound signal id of each deleted correlation
            int[][] soundsignalMapping = null;
            if (!correlations.isEmpty()) {
                soundsignalMapping = new int[2][correlations.size()];
                List<Integer> correlationIds = new ArrayList<Integer>(correlations.size());
                List<Integer> filterBandIds = new ArrayList<Integer>();
                int pos = 0;
                for (Correlation correlation : correlations) {
                    filterBandIds.addAll(fetchFilterBandIds(correlation));
                    correlationIds.add(correlation.getId());
                    soundsignalMapping[0][pos] = correlation.getSoundSignalId1();
                    soundsignalMapping[1][pos] = correlation.getSoundSignalId2();
                    pos++;
                }
                getHelper().getFilterBand2Dao().deleteIds(filterBandIds);

                DeleteBuilder<Correlation, Integer> correlationDeleteBuilder = deleteBuilder();
                correlationDeleteBuilder.where().in("id", correlationIds);
                PreparedDelete<Correlation> correlationDelete = correlationDeleteBuilder.prepare();
                delete(correlationDelete);
            }
            return soundsignalMapping;
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds the area's correlations whose joined sound signal starts within [start, end) and
     * deletes them and their filter bands through the shared private helper.
     */
    public void deleteCorrelationsAndFilterBandsForAreaInTimeSlot(int areaId, Date start, Date end) {
        try {
            List<Correlation> correlations = findCorrelationsForAreaInTimeSlot(areaId, start, end);
            log.info(correlations.size() + " are deleted under the projectid " + areaId + " between " + start.toString() + " and " + end.toString());
            deleteCorrelationsAndAssociatedFilterBands(correlations);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Project counterpart of the area delete above: it selects through
     * findCorrelationsForProjectInTimeSlot and then deletes the correlations and their filter
     * bands the same way.
     */
    public void deleteCorrelationsAndFilterBandsForProjectInTimeSlot(int projectId, Date start, Date end) {
        try {
            List<Correlation> correlations = findCorrelationsForProjectInTimeSlot(projectId, start, end);
            log.info(correlations.size() + " are deleted under the projectid " + projectId + " between " + start.toString() + " and " + end.toString());
            deleteCorrelationsAndAssociatedFilterBands(correlations);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the ids of the filter bands that belong to a correlation. The first sound signal is
     * cast to SoundSignal and refreshed from its row, so measStartTime is read from the database
     * even when the correlation held only its id.
     */
    public List<Integer> fetchFilterBandIds(SignalPairCorrelation correlation) {
        List<Integer> ids = new ArrayList<Integer>();
        SoundSignal soundSignal1 = (SoundSignal) correlation.getSoundSignal1();
        getHelper().getSoundSignalDao().refresh(soundSignal1);
        // Filter bands are matched by the same ordered deployment pair and by the exact start time
        // of the first sound signal; the second signal is never consulted.
        List<? extends SpectrumFilter> filterBands = getHelper().getFilterBand2Dao().findFilterBandsForLoggerDeploymentsAndDate(correlation.getLoggerDeploymentId1(),
                correlation.getLoggerDeploymentId2(),
                soundSignal1.getMeasStartTime());
        for (SpectrumFilter filterBand : filterBands) {
            ids.add(((FilterBand2)filterBand).getId());
        }
        return ids;
    }

    @Override
    public Correlation findCorrelationForLoggerDeploymentsAndDate(int loggerDeployment1Id, int loggerDeployment2Id, Date measurementDate) {
        try {
            PreparedQuery<Correlation> query = queryBuilder().where().eq("loggerDeployment1_id", loggerDeployment1Id).and()
                    .eq("loggerDeployment2_id", loggerDeployment2Id).and().eq("measDate", measurementDate).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return queryForFirst(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public Correlation findCorrelationWithMaxQuality(int loggerDeploymentId, Date measurementDate) {
        try {
            QueryBuilder<Correlation, Integer> queryBuilder = getHelper().getCorrelationDao().queryBuilder();
            Where<Correlation, Integer> where = queryBuilder.where();
            Where<Correlation, Integer> queryDeployment = where.eq("measDate", measurementDate);
            // The and/or calls combine clauses already added to this same where object, so
            // reordering these statements changes the resulting condition, which is measDate AND
            // ((first = id AND maxTime <= 0) OR (second = id AND maxTime >= 0)).
            Where<Correlation, Integer> queryCorrelation = where.or(
                    where.eq("loggerDeployment1_id", loggerDeploymentId).and().le("maxTime", 0),
                    where.eq("loggerDeployment2_id", loggerDeploymentId).and().ge("maxTime", 0));
            where.and(queryDeployment, queryCorrelation);
            // false sorts descending, so queryForFirst yields the highest quality.
            queryBuilder.orderBy("quality", false);

            // Preparing through the where object prepares the whole builder, including the
            // ordering set just above.
            PreparedQuery<Correlation> query = where.prepare();
            log.debug("Executing query: {}", query.getStatement());

            return queryForFirst(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Correlation> findCorrelationsForArea(int areaId) {
        try {
            QueryBuilder<LoggerDeployment, Integer> loggerDeploymentInnerBuilder = getHelper().getLoggerDeploymentDao().queryBuilder();
            loggerDeploymentInnerBuilder.where().eq("area_id", areaId);

            PreparedQuery<Correlation> query = queryBuilder().join(loggerDeploymentInnerBuilder).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Correlation> findCorrelationsForAreaAndDate(int areaId, Date measurementDate) {
        try {
            QueryBuilder<LoggerDeployment, Integer> loggerDeploymentInnerBuilder = getHelper().getLoggerDeploymentDao().queryBuilder();
            loggerDeploymentInnerBuilder.where().eq("area_id", areaId);

            PreparedQuery<Correlation> query = queryBuilder().join(loggerDeploymentInnerBuilder).where().eq("measDate", measurementDate).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the first sound signal, its measurement and the first logger deployment decide
     * membership: that measurement must start exactly at measurementTime, and that deployment must
     * be in areaId. The time is formatted to whole seconds in the JVM default time zone, with six
     * zero fraction digits appended, and compared as a literal.
     */
    public List<Correlation> findCorrelationsForAreaAtMeasurementTime(int areaId, Date measurementTime) {
        try {
            // resolve the ids by raw SQL first, then load the full correlations
            String query = "SELECT `correlation`.`id` FROM `correlation` " +
                    "INNER JOIN `soundsignal` ON `correlation`.`soundSignal1_id` = `soundsignal`.`id` " +
                    "INNER JOIN `measurement` ON `soundsignal`.`measurement_id` = `measurement`.`id` " +
                    "INNER JOIN `loggerdeployment` ON `correlation`.`loggerDeployment1_id` = `loggerdeployment`.`id` " +
                    "WHERE (`loggerdeployment`.`area_id` = " + areaId + " ) AND (`measurement`.`measStartTime` = '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(measurementTime) + ".000000')";

            StopWatch sw = new StopWatch();
            sw.start();
            // The raw row mapper turns each result row into a Correlation in which only the
            // selected id column is set; only getId is read from these objects.
            GenericRawResults<Correlation> idQueryRawResult = queryRaw(query, getRawRowMapper());
            List<Correlation> idQueryResults = idQueryRawResult.getResults();
            // The value from lap is logged as the milliseconds the step took.
            log.debug("{} ms for {} results from executing query: {}", sw.lap(), idQueryResults.size(), query);

            Integer[] ids = new Integer[idQueryResults.size()];
            int index = 0;
            for (Correlation correlation : idQueryResults) {
                ids[index] = correlation.getId();
                index++;
            }

            // The second query loads the full rows by IN over the collected ids; the order of the
            // result is left to the database, not taken from the raw result.
            PreparedQuery<Correlation> preparedQuery = queryBuilder().where().in("id", ids).prepare();
            sw.start();
            List<Correlation> correlations = query(preparedQuery);
            log.debug("{} ms for {} results from executing query: {}", sw.lap(), correlations.size(), preparedQuery.getStatement());

            return correlations;
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Correlation> findCorrelationsForAreaInTimeSlot(int areaId, Date start, Date end) {
        try {
            QueryBuilder<LoggerDeployment, Integer> loggerDeploymentInnerBuilder = getHelper().getLoggerDeploymentDao().queryBuilder();
            loggerDeploymentInnerBuilder.where().eq("area_id", areaId);

            QueryBuilder<Measurement, Integer> measurementInnerBuilder = getHelper().getMeasurementDao().queryBuilder();
            measurementInnerBuilder.join(loggerDeploymentInnerBuilder);

            QueryBuilder<SoundSignal, Integer> soundsignal1InnerBuilder = getHelper().getSoundSignalDao().queryBuilder();
            soundsignal1InnerBuilder.join(measurementInnerBuilder).where().ge("measStartTime", start).and().lt("measStartTime", end);

            PreparedQuery<Correlation> query = queryBuilder().join(soundsignal1InnerBuilder).prepare();

            List<Correlation> result = query(query);
            log.debug("Found {} correlations when executing query: {}", result.size(), query.getStatement());

            return result;
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Correlation> findCorrelationsForLoggerConnection(int loggerConnectionId) {
        try {
            PreparedQuery<Correlation> query = queryBuilder().where().eq("loggerConnection_id", loggerConnectionId).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);

        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Each deployment id must match its own column, so the pair is ordered; there is no date
     * filter.
     */
    public List<Correlation> findCorrelationsForLoggerDeployments(int loggerDeployment1Id, int loggerDeployment2Id) {
        try {
            PreparedQuery<Correlation> query = queryBuilder().where().eq("loggerDeployment1_id", loggerDeployment1Id).and()
                    .eq("loggerDeployment2_id", loggerDeployment2Id).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns all matches for the ordered pair and exact measDate, not just the first one; the
     * dated delete builds its result from this list.
     */
    public List<Correlation> findCorrelationsForLoggerDeploymentsAndDate(int loggerDeployment1Id, int loggerDeployment2Id, Date measurementDate) {
        try {
            PreparedQuery<Correlation> query = queryBuilder().where().eq("loggerDeployment1_id", loggerDeployment1Id).and()
                    .eq("loggerDeployment2_id", loggerDeployment2Id).and().eq("measDate", measurementDate).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Correlation> findCorrelationsForProject(int projectId) {
        try {
            QueryBuilder<Area, Integer> areaInnerBuilder = getHelper().getAreaDao().queryBuilder();
            areaInnerBuilder.where().eq("project_id", projectId);

            QueryBuilder<LoggerDeployment, Integer> loggerDeploymentInnerBuilder = getHelper().getLoggerDeploymentDao().queryBuilder();
            loggerDeploymentInnerBuilder.join(areaInnerBuilder);

            PreparedQuery<Correlation> query = queryBuilder().join(loggerDeploymentInnerBuilder).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Correlation> findCorrelationsForProjectAndDate(int projectId, Date measurementDate) {
        try {
            QueryBuilder<Area, Integer> areaInnerBuilder = getHelper().getAreaDao().queryBuilder();
            areaInnerBuilder.where().eq("project_id", projectId);

            QueryBuilder<LoggerDeployment, Integer> loggerDeploymentInnerBuilder = getHelper().getLoggerDeploymentDao().queryBuilder();
            loggerDeploymentInnerBuilder.join(areaInnerBuilder);

            PreparedQuery<Correlation> query = queryBuilder().join(loggerDeploymentInnerBuilder).where().eq("measDate", measurementDate).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Raw-SQL counterpart of findCorrelationsForAreaAtMeasurementTime with one more join, to area.
     * The project is judged only through the area of the first logger deployment, and the time is
     * matched in the same whole-second format.
     */
    public List<Correlation> findCorrelationsForProjectAtMeasurementTime(int projectId, Date measurementTime) {
        try {
            // resolve the ids by raw SQL first, then load the full correlations
            String query = "SELECT `correlation`.`id` FROM `correlation` " +
                    "INNER JOIN `soundsignal` ON `correlation`.`soundSignal1_id` = `soundsignal`.`id` " +
                    "INNER JOIN `measurement` ON `soundsignal`.`measurement_id` = `measurement`.`id` " +
                    "INNER JOIN `loggerdeployment` ON `correlation`.`loggerDeployment1_id` = `loggerdeployment`.`id` " +
                    "INNER JOIN `area` ON `loggerdeployment`.`area_id` = `area`.`id` " +
                    "WHERE (`area`.`project_id` = " + projectId + " ) AND (`measurement`.`measStartTime` = '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(measurementTime) + ".000000')";

            StopWatch sw = new StopWatch();
            sw.start();
            GenericRawResults<Correlation> idQueryRawResult = queryRaw(query, getRawRowMapper());
            List<Correlation> idQueryResults = idQueryRawResult.getResults();
            log.debug("{} ms for {} results from executing query: {}", sw.lap(), idQueryResults.size(), query);

            Integer[] ids = new Integer[idQueryResults.size()];
            int index = 0;
            for (Correlation correlation : idQueryResults) {
                ids[index] = correlation.getId();
                index++;
            }

            PreparedQuery<Correlation> preparedQuery = queryBuilder().where().in("id", ids).prepare();
            sw.start();
            List<Correlation> correlations = query(preparedQuery);
            log.debug("{} ms for {} results from executing query: {}", sw.lap(), correlations.size(), preparedQuery.getStatement());

            return correlations;
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Correlation> findCorrelationsForProjectInTimeSlot(int projectId, Date start, Date end) {
        try {
            QueryBuilder<Area, Integer> areaInnerBuilder = getHelper().getAreaDao().queryBuilder();
            areaInnerBuilder.where().eq("project_id", projectId);

            QueryBuilder<LoggerDeployment, Integer> loggerDeploymentInnerBuilder = getHelper().getLoggerDeploymentDao().queryBuilder();
            loggerDeploymentInnerBuilder.join(areaInnerBuilder);

            QueryBuilder<Measurement, Integer> measurementInnerBuilder = getHelper().getMeasurementDao().queryBuilder();
            measurementInnerBuilder.join(loggerDeploymentInnerBuilder);

            QueryBuilder<SoundSignal, Integer> soundsignal1InnerBuilder = getHelper().getSoundSignalDao().queryBuilder();
            soundsignal1InnerBuilder.join(measurementInnerBuilder).where().ge("measStartTime", start).and().lt("measStartTime", end);

            PreparedQuery<Correlation> query = queryBuilder().join(soundsignal1InnerBuilder).prepare();

            List<Correlation> result = query(query);
            log.debug("Found {} correlations when executing query: {}", result.size(), query.getStatement());

            return result;
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Correlation> findCorrelationsWithOutMetaInfo() {
        try {
            QueryBuilder<CorrelationMetaInfo, Integer> innerBuilder = getHelper().getCorrelationMetaInfoDao().queryBuilder();
            innerBuilder.where().isNull("correlation_id");
            PreparedQuery<Correlation> query = queryBuilder().leftJoin(innerBuilder).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

}
