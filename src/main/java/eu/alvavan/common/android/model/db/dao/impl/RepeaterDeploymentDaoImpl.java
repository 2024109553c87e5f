/*
 * Answers queries about repeater deployments, scoped by area, project, repeater, serial number or
 * date: which deployments are open, which were collected since a day, which overlap a day or
 * range, and which is the latest for a serial number. A deployment is open while its collectTime
 * is null, and that is the filter most "current" queries use. Project scope is reached by joining
 * the Area table through the helper's area DAO, and serial-number scope by joining the Repeater
 * table. Some methods build ORMLite queries while others send raw SQL; where raw rows are only
 * partial, queryForId reloads the full entity. SQLExceptions are logged and rethrown unchecked.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import android.annotation.SuppressLint;

import app.axis.DateUtil;

import c.a.a.g.timing.StopWatch;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Area;
import eu.alvavan.common.android.model.db.Measurement;
import eu.alvavan.common.android.model.db.Repeater;
import eu.alvavan.common.android.model.db.RepeaterDeployment;
import eu.alvavan.common.android.model.db.dao.RepeaterDeploymentDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepeaterDeploymentDaoImpl extends RuntimeExceptionDaoEx<RepeaterDeployment, Integer> implements RepeaterDeploymentDao {

    private static final Logger log = LoggerFactory.getLogger(RepeaterDeploymentDaoImpl.class);

    public RepeaterDeploymentDaoImpl(DatabaseHelper helper, Dao<RepeaterDeployment, Integer> dao) {
        super(helper, dao);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public List<Integer> findCollectedRepeaterDeploymentIdsForAreaSince(int areaId,
                                                                        Date since) {

        // Keeps deployments in the area whose collection day is on or after the day of since. A
        // row also survives only if its deployTime equals the newest deployTime of the same
        // repeater, so a repeater that was collected and then redeployed is not listed. date()
        // strips the time from collectTime, and since is formatted to the same yyyy-MM-dd text, so
        // the comparison is by calendar day. An uncollected row gives a null date and never
        // satisfies >=.
        GenericRawResults<String[]> results = queryRaw(
                "select ld.id from repeaterdeployment ld " +
                        "where ld.area_id = ? " +
                        "and date(ld.collectTime) >= ? " +
                        "and ld.deployTime = " +
                        "( " +
                        "select max(ld2.deployTime) " +
                        "from repeaterdeployment ld2 " +
                        "where ld2.repeater_id = ld.repeater_id" +
                        " )"
                ,
                Integer.toString(areaId),
                new SimpleDateFormat("yyyy-MM-dd").format(since)
        );

        // Raw results arrive as string arrays; column 0 holds the id, which is parsed back into an
        // Integer.
        ArrayList<Integer> retList = new ArrayList<>();
        for (String[] strings : results) {
            retList.add(Integer.parseInt(strings[0]));
        }
        return retList;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public List<Integer> findCollectedRepeaterDeploymentIdsForProjectSince(int projectId,
                                                                           Date since) {

        // Same rule as the area variant, but scoped through area.project_id. The max(deployTime)
        // subquery is not limited to the project, so a repeater whose newest deployment lies in
        // another project contributes no id here.
        GenericRawResults<String[]> results = queryRaw(
                "select ld.id from repeaterdeployment ld " +
                        "join area area on area.id = ld.area_id " +
                        "where area.project_id = ? " +
                        "and date(ld.collectTime) >= ? " +
                        "and ld.deployTime = " +
                        "( select max(ld2.deployTime) " +
                        "from repeaterdeployment ld2 " +
                        "where ld2.repeater_id = ld.repeater_id" +
                        " )"
                ,
                Integer.toString(projectId),
                new SimpleDateFormat("yyyy-MM-dd").format(since)
        );

        // The ids are returned in whatever order the database yields them, with no ORDER BY
        // applied.
        ArrayList<Integer> retList = new ArrayList<>();
        for (String[] strings : results) {
            retList.add(Integer.parseInt(strings[0]));
        }
        return retList;
    }

    @Override
    public List<RepeaterDeployment> findCurrentConnectedRepeaterDeploymentsForArea(Integer areaId) {
        // A null area returns an empty list without querying the database.
        if(areaId == null)
            return Collections.emptyList();

        // Since AND binds tighter than OR, the condition reads: (a deployment in this area with a
        // null collectTime) or (a deployment id referenced by a logger deployment in this area
        // whose collectTime is null). The second branch does not check the repeater deployment's
        // own area or collectTime. areaId is concatenated into the SQL as a number.
        String q = "select * from repeaterdeployment where repeaterdeployment.area_id=" + areaId
                + " and repeaterdeployment.collectTime is null" +
                " or repeaterdeployment.id in " +
                "(select distinct loggerdeployment.repeaterdeployment_id from loggerdeployment where " +
                "loggerdeployment.repeaterdeployment_id is not null and " +
                "loggerdeployment.area_id=" + areaId + " and " +
                "loggerdeployment.collectTime is null)";

        try {
            // getRawRowMapper maps each select * row onto a full RepeaterDeployment, so no reload
            // is needed.
            return queryRaw(q, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public RepeaterDeployment findCurrentRepeaterDeploymentForAreaAndSerialNo(int areaId,
                                                                              int serialNo) {
        try {
            // Joining a Repeater builder filtered by serialNo restricts deployments to those of
            // repeaters carrying that serial number.
            QueryBuilder<Repeater, Integer> repeaterQB = getHelper().getRepeaterDao().queryBuilder();
            repeaterQB.where().eq("serialNo", serialNo);

            PreparedQuery<RepeaterDeployment> preparedQuery =
                    queryBuilder().join(repeaterQB).where()
                            .eq("area_id", areaId)
                            .and()
                            .isNull("collectTime").prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            // Returns null when no open deployment matches in the area; if several match, only the
            // first row is used.
            return queryForFirst(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public RepeaterDeployment findCurrentRepeaterDeploymentForProjectAndSerialNo(int projectId,
                                                                                 int serialNo) {
        try {
            QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
            areaQB.where().eq("project_id", projectId);

            QueryBuilder<Repeater, Integer> repeaterQB = getHelper().getRepeaterDao().queryBuilder();
            repeaterQB.where().eq("serialNo", serialNo);

            // The two joins apply both filters at once: the deployment must lie in an area of the
            // project and belong to a repeater with the serial number, besides being open.
            PreparedQuery<RepeaterDeployment> preparedQuery =
                    queryBuilder().join(areaQB).join(repeaterQB).where()
                            .isNull("collectTime").prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return queryForFirst(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public RepeaterDeployment findCurrentRepeaterDeploymentForRepeater(int repeaterId) {
        try {
            PreparedQuery<RepeaterDeployment> preparedQuery =
                    queryBuilder().where()
                            .eq("repeater_id", repeaterId)
                            .and()
                            .isNull("collectTime").prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            // Null means the repeater currently has no open deployment; when more than one is
            // open, only the first row returned is used.
            return queryForFirst(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public long findCurrentRepeaterDeploymentsCountForArea(int areaId) {
        try {
            // setCountOf turns the statement into a count(*) query, which countOf reads as a
            // single long.
            PreparedQuery<RepeaterDeployment> preparedQuery =
                    queryBuilder().setCountOf(true).where()
                            .eq("area_id", areaId)
                            .and()
                            .isNull("collectTime").prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return countOf(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public long findCurrentRepeaterDeploymentsCountForProject(int projectId) {
        try {
            // The area builder supplies the project filter; joining it counts open deployments
            // across all areas of the project.
            QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
            areaQB.where().eq("project_id", projectId);

            PreparedQuery<RepeaterDeployment> preparedQuery =
                    queryBuilder().setCountOf(true).join(areaQB).where()
                            .isNull("collectTime").prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return countOf(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findCurrentRepeaterDeploymentsForArea(int areaId) {
        try {
            // Lists every deployment still open in the area, in database order.
            PreparedQuery<RepeaterDeployment> preparedQuery =
                    queryBuilder().where()
                            .eq("area_id", areaId)
                            .and()
                            .isNull("collectTime").prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return query(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findCurrentRepeaterDeploymentsForProject(int projectId) {
        try {

            // The Where object is built separately, but it belongs to areaQb, so the join below
            // carries the project filter.
            QueryBuilder<Area, Integer> areaQb = getHelper().getAreaDao().queryBuilder();
            Where<Area, Integer> areaWhere = areaQb.where();
            areaWhere.eq("project_id", projectId);

            PreparedQuery<RepeaterDeployment> preparedQuery =
                    queryBuilder().join(areaQb).where()
                            .isNull("collectTime").prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return query(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public RepeaterDeployment findLatestRepeaterDeploymentForAreaAndSerialNo(int areaId,
                                                                             int serialNo) {
        try {
            QueryBuilder<Repeater, Integer> repeaterQB = getHelper().getRepeaterDao().queryBuilder();
            repeaterQB.where().eq("serialNo", serialNo);

            // Sorting by deployTime descending and taking the first row gives the most recent
            // deployment of that serial number in the area, whether open or collected, or null if
            // there is none.
            PreparedQuery<RepeaterDeployment> preparedQuery = queryBuilder()
                    .join(repeaterQB)
                    .orderBy("deployTime", false)
                    .where().eq("area_id", areaId).prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return queryForFirst(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public RepeaterDeployment findLatestRepeaterDeploymentForProjectAndSerialNo(int projectId,
                                                                                int serialNo) {
        try {
            // Both ints are concatenated into the SQL. DESC order puts the newest deployment
            // first, and getFirstResult takes it.
            String query = "SELECT `repeaterdeployment`.`id` " +
                    "FROM `repeaterdeployment` " +
                    "INNER JOIN `area` ON `repeaterdeployment`.`area_id` = `area`.`id` " +
                    "INNER JOIN `repeater` ON `repeaterdeployment`.`repeater_id` = `repeater`.`id` " +
                    "WHERE (`area`.`project_id` = " + projectId + " ) " +
                    "AND (`repeater`.`serialNo`= " + serialNo + ") " +
                    "ORDER BY `repeaterdeployment`.`deployTime` DESC";


            log.debug("Executing query: {}", query);

            // Only the id column is selected, so the raw-mapped object carries little more than
            // its id. That is why the full row is fetched again with queryForId.
            final RepeaterDeployment repeaterDeployment = queryRaw(query, getRawRowMapper()).getFirstResult();
            if (repeaterDeployment == null) return null;

            return queryForId(repeaterDeployment.getId());

        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public int findNumCollectedRepeatersForAreaSince(int areaId,
                                                     Date since) {

        // A count(*) counterpart of findCollectedRepeaterDeploymentIdsForAreaSince with the same
        // newest-deployment rule. The value queryRawValue returns is a long, narrowed here to int.
        return (int) queryRawValue(
                "select count(*) from repeaterdeployment ld " +
                        "where ld.area_id = ? " +
                        "and date(ld.collectTime) >= ? " +
                        "and ld.deployTime = " +
                        "( select max(ld2.deployTime) " +
                        "from repeaterdeployment ld2 " +
                        "where ld2.repeater_id = ld.repeater_id" +
                        " )"
                ,
                Integer.toString(areaId),
                new SimpleDateFormat("yyyy-MM-dd").format(since)
        );
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public int findNumCollectedRepeatersForProjectSince(int projectId,
                                                        Date since) {

        // A count(*) counterpart of the project-scoped id query. As there, the max(deployTime)
        // subquery spans every project.
        return (int) queryRawValue(
                "select count(*) from repeaterdeployment ld " +
                        "join area area on area.id = ld.area_id " +
                        "where area.project_id = ? " +
                        "and date(ld.collectTime) >= ? " +
                        "and ld.deployTime = " +
                        "( select max(ld2.deployTime) " +
                        "from repeaterdeployment ld2 " +
                        "where ld2.repeater_id = ld.repeater_id" +
                        " )"
                ,
                Integer.toString(projectId),
                new SimpleDateFormat("yyyy-MM-dd").format(since)
        );
    }

    @Override
    public int findNumDeployedRepeatersForProject(int projectId) {
        try {
            QueryBuilder<Area, Integer> areaQB = getHelper().getAreaDao().queryBuilder();
            areaQB.where().eq("project_id", projectId);

            // Counts open deployments in the project's areas with the same statement as
            // findCurrentRepeaterDeploymentsCountForProject; the long from countOf is narrowed to
            // int.
            PreparedQuery<RepeaterDeployment> preparedQuery =
                    queryBuilder().setCountOf(true).join(areaQB).where()
                            .isNull("collectTime").prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return (int)countOf(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public RepeaterDeployment findRepeaterDeploymentForProjectAndSerialNoAtExactDeployTime(
            int projectId, int serialNo, Date deployTime) {
        try {

            // Selects id and deployTime for every deployment of the serial number in the project,
            // with no time filter. Matching on the day happens in Java below.
            String query = "SELECT `repeaterdeployment`.`id`, `repeaterdeployment`.`deployTime` " +
                    "FROM `repeaterdeployment` " +
                    "INNER JOIN `area` ON `repeaterdeployment`.`area_id` = `area`.`id` " +
                    "INNER JOIN `repeater` ON `repeaterdeployment`.`repeater_id` = `repeater`.`id` " +
                    "WHERE (`area`.`project_id` = " + projectId + " ) " +
                    "AND (`repeater`.`serialNo`= " + serialNo + ")";

            log.debug("Executing query: {}", query);

            List<RepeaterDeployment> allResults = queryRaw(query, getRawRowMapper()).getResults();

            // the last deployment whose deploy time matches wins
            RepeaterDeployment first = null;
            for (RepeaterDeployment repeaterDeployment1 : allResults) {
                // startOfDay is applied only to the stored deploy time, not to the argument. The
                // deployTime passed in therefore has to already be in the form startOfDay
                // produces, or equals never matches and null is returned.
                if(DateUtil.startOfDay(repeaterDeployment1.getDeployTime()).equals(deployTime)) {
                    first = repeaterDeployment1;
                }
            }
            if (first == null) return null;

            // The raw row holds only id and deployTime, so the full entity is loaded by id.
            return queryForId(first.getId());

        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findRepeaterDeploymentsForAlpha(int alphaId) {
        try {
            // Returns every deployment whose alphadeployment_id column equals alphaId, open or
            // collected.
            PreparedQuery<RepeaterDeployment> preparedQuery = queryBuilder()
                    .where().eq("alphadeployment_id", alphaId).prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return query(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findRepeaterDeploymentsForArea(Integer areaId) {
        try {
            QueryBuilder<RepeaterDeployment, Integer> qb = queryBuilder();
            // Returns every deployment of the area, open or collected, in database order.
            qb.where().eq("area_id", areaId);

            PreparedQuery<RepeaterDeployment> preparedQuery = qb.prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return query(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findRepeaterDeploymentsForAreaAndDate(int areaId,
                                                                          Date date) {
        try {

            // These are the bounds of the requested day. For a date at 14:00 on day D, minDate is
            // D at 00:00 and maxDate is D+1 at 00:00.
            Date minDate = DateUtil.startOfDay(date);
            Date maxDate = DateUtil.startOfDay(DateUtil.addDays(date, 1));
            QueryBuilder<RepeaterDeployment, Integer> qb = queryBuilder();
            Where<RepeaterDeployment, Integer> where = qb.where();
            where.and(
                    where.eq("area_id", areaId),
                    where.lt("deployTime", maxDate),
                    where.or(
                            where.isNull("collectTime"),
                            where.ge("collectTime", minDate)
                    )
            );

            PreparedQuery<RepeaterDeployment> preparedQuery = qb.prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return query(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findRepeaterDeploymentsForAreaInDateRange(int areaId,
                                                                              Date minDate,
                                                                              Date maxDate) {
        try {

            Date minD = DateUtil.startOfDay(minDate);
            // Unlike minD, maxD is not passed through startOfDay. Any time of day in maxDate
            // therefore carries into the exclusive bound one day later.
            Date maxD = DateUtil.addDays(maxDate, 1);
            QueryBuilder<RepeaterDeployment, Integer> qb = queryBuilder();
            Where<RepeaterDeployment, Integer> where = qb.where();
            where.and(
                    where.lt("deployTime", maxD),
                    where.ge("deployTime", minD)
            ).and().eq("area_id", areaId);

            // Results come back newest deployment first.
            PreparedQuery<RepeaterDeployment> preparedQuery = qb.orderBy("deployTime", false).prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return query(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    public Map<Integer, RepeaterDeployment> findRepeaterDeploymentsForIds(
            Collection<Integer> ids) {

        try {
            // Ids with no matching row are simply absent from the returned map.
            PreparedQuery<RepeaterDeployment> query = queryBuilder()
                    .where()
                    .in("id", ids)
                    .prepare();

            // The stopwatch times only the query call; lap() supplies the elapsed milliseconds for
            // the debug log.
            final StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            final List<RepeaterDeployment> result = query(query);
            log.debug("{} ms for {} results from executing query: {}", stopWatch.lap(), result.size(), query.getStatement());

            // The map is keyed by deployment id, holding one entry per returned row.
            final HashMap<Integer, RepeaterDeployment> res = new HashMap<>();
            for (RepeaterDeployment deploy : result)
                res.put(deploy.getId(), deploy);

            return res;
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    public List<RepeaterDeployment> findRepeaterDeploymentsForMeasurementIds(
            Collection<Integer> mIds) {
        try {

            // The Measurement builder carries the IN filter on measurement_id. Joining it returns
            // the deployments linked to those measurements through their foreign key.
            QueryBuilder<Measurement, Integer> mQb = getHelper().getMeasurementDao().queryBuilder();
            mQb.where().in("measurement_id", mIds);

            PreparedQuery<RepeaterDeployment> query = queryBuilder().join(mQb).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findRepeaterDeploymentsForProject(
            Integer projectId) {
        try {

            // Joining the area builder restricts results to deployments in areas of the project,
            // with no filter on open or collected state.
            QueryBuilder<Area, Integer> aQb = getHelper().getAreaDao().queryBuilder();
            aQb.where().eq("project_id", projectId);

            PreparedQuery<RepeaterDeployment> query = queryBuilder().join(aQb).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findRepeaterDeploymentsForProjectAndDate(
            int projectId, Date date) {
        try {

            // These are the same day bounds as the area variant, so for day D the window is D at
            // 00:00 up to D+1 at 00:00.
            Date minDate = DateUtil.startOfDay(date);
            Date maxDate = DateUtil.startOfDay(DateUtil.addDays(date, 1));

            QueryBuilder<Area, Integer> aQb = getHelper().getAreaDao().queryBuilder();
            aQb.where().eq("project_id", projectId);

            // The project filter comes from the joined area builder, while the overlap condition
            // is set on the deployment's own Where.
            QueryBuilder<RepeaterDeployment, Integer> ldQb = queryBuilder().join(aQb);

            Where<RepeaterDeployment, Integer> where = ldQb.where();
            where.and(
                    where.lt("deployTime", maxDate),
                    where.or(
                            where.isNull("collectTime"),
                            where.ge("collectTime", minDate)
                    )
            );

            PreparedQuery<RepeaterDeployment> query = ldQb.prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findRepeaterDeploymentsForProjectInDateRange(
            int projectId, Date minDate,
            Date maxDate) {
        try {

            Date minD = DateUtil.startOfDay(minDate);
            // Here both bounds are truncated to day starts, so the range covers whole days. For
            // minDate on day A and maxDate on day B, it spans A at 00:00 up to B+1 at 00:00,
            // exclusive.
            Date maxD = DateUtil.startOfDay(DateUtil.addDays(maxDate, 1));

            QueryBuilder<Area, Integer> aQb = getHelper().getAreaDao().queryBuilder();
            aQb.where().eq("project_id", projectId);

            QueryBuilder<RepeaterDeployment, Integer> ldQb = queryBuilder().join(aQb);

            Where<RepeaterDeployment, Integer> where = ldQb.where();
            where.and(
                    where.lt("deployTime", maxD),
                    where.ge("deployTime", minD)
            );

            PreparedQuery<RepeaterDeployment> query = ldQb.orderBy("deployTime", false).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> findRepeaterDeploymentsForSerialNoOverlappingWithDateRange(
            int serialNo, Date minDate, Date maxDate) {
        try {

            Date minD = DateUtil.startOfDay(minDate);
            // maxDate may be null, meaning the range has no upper end; maxD then stays null and
            // selects the branch below.
            Date maxD = null;
            if(maxDate != null)
                maxD = DateUtil.addDays(maxDate, 1);

            QueryBuilder<Repeater, Integer> rQb = getHelper().getRepeaterDao().queryBuilder();
            // Joining the Repeater builder limits results to deployments of repeaters with this
            // serial number.
            rQb.where().eq("serialNo", serialNo);

            QueryBuilder<RepeaterDeployment, Integer> ldQb = queryBuilder().join(rQb);

            Where<RepeaterDeployment, Integer> where = ldQb.where();
            // With an upper bound, a deployment overlaps when it began before maxD and was either
            // still open or collected on or after minD. Without one, only the collection side is
            // checked, so any deployment still open or collected on or after minD is returned,
            // however late it began.
            if(maxD != null) {
                where.and(
                        where.lt("deployTime", maxD),
                        where.or(
                                where.isNull("collectTime"),
                                where.ge("collectTime", minD)
                        )
                );
            } else {
                where.or(
                        where.isNull("collectTime"),
                        where.ge("collectTime", minD)
                );
            }

            PreparedQuery<RepeaterDeployment> query = ldQb.prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> loadRepeaterDeploymentsForArea(int areaId) {
        try {
            QueryBuilder<RepeaterDeployment, Integer> qb = queryBuilder();
            // Lists every deployment of the area, open or collected, in database order.
            qb.where().eq("area_id", areaId);

            PreparedQuery<RepeaterDeployment> preparedQuery = qb.prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            return query(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<RepeaterDeployment> loadRepeaterDeploymentsForProject(int projectId) {
        try {
            QueryBuilder<Area, Integer> aQb = getHelper().getAreaDao().queryBuilder();
            // The project filter reaches RepeaterDeployment only through the area join; the result
            // includes open and collected deployments of every area in the project.
            aQb.where().eq("project_id", projectId);

            PreparedQuery<RepeaterDeployment> query = queryBuilder().join(aQb).prepare();
            log.debug("Executing query: {}", query.getStatement());
            return query(query);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
