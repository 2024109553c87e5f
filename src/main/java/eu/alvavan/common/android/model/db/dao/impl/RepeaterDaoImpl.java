/*
 * Looks up Repeater rows by serial number or by type, and maps a set of deployment ids to the
 * serial numbers of the repeaters those deployments reference. The id-to-serial lookup joins
 * across the RepeaterDeployment table, using the deployment DAO obtained from the shared
 * DatabaseHelper. Each method builds an ORMLite query and runs it through the inherited DAO
 * operations. Any SQLException is logged and rethrown as an unchecked RuntimeException, so callers
 * never handle checked exceptions.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import app.device.type.LegacyScanner;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Repeater;
import eu.alvavan.common.android.model.db.RepeaterDeployment;
import eu.alvavan.common.android.model.db.dao.RepeaterDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO with additional methods
 */
public class RepeaterDaoImpl extends RuntimeExceptionDaoEx<Repeater, Integer> implements RepeaterDao {

    private static final Logger log = LoggerFactory.getLogger(RepeaterDaoImpl.class);

    public RepeaterDaoImpl(DatabaseHelper helper, Dao<Repeater, Integer> dao) {
        super(helper, dao);
    }

    @Override
    public Repeater findRepeaterForSerialNo(int serialNo) {
        try {
            PreparedQuery<Repeater> preparedQuery =
                    queryBuilder().where()
                            .eq("serialNo", serialNo).prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            // queryForFirst yields the first matching row or null when no repeater has this serial
            // number; if several rows share the serial number, only one of them is returned.
            return queryForFirst(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Integer> findRepeaterSerialNosForDeploymentIds(List<Integer> ldIds) {
        try {
            // The deployment builder carries the id filter. Joining it below makes ORMLite
            // inner-join Repeater to RepeaterDeployment on their foreign key and AND this IN
            // condition into the outer query.
            QueryBuilder<RepeaterDeployment, Integer> repeaterDeploymentQB = getHelper().getRepeaterDeploymentDao().queryBuilder();
            repeaterDeploymentQB.where().in("id", ldIds);

            // Only id and serialNo are selected and distinct is applied, so a repeater referenced
            // by several of the given deployments yields a single row. The returned Repeater
            // objects have just those two fields populated.
            PreparedQuery<Repeater> query = queryBuilder()
                    .join(repeaterDeploymentQB)
                    .selectColumns("id")
                    .selectColumns("serialNo")
                    .distinct()
                    .prepare();

            List<Repeater> repeaterList = query(query);
            ArrayList<Integer> repeaterSnrs = new ArrayList<>();
            // Only the serial numbers are kept; their order follows the database result, with no
            // ORDER BY applied.
            for (Repeater repeater : repeaterList)
                repeaterSnrs.add(repeater.getSerialNo());
            return repeaterSnrs;

        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Repeater> findRepeatersForRepeaterType(
            LegacyScanner type) {
        try {
            PreparedQuery<Repeater> preparedQuery =
                    queryBuilder().where()
                            .eq("type", type).prepare();
            log.debug("Executing query: {}", preparedQuery.getStatement());
            // Returns every repeater of the given type, or an empty list when none match.
            return query(preparedQuery);
        } catch (SQLException e) {
            log.error("Error executing query", e);
            throw new RuntimeException(e);
        }
    }
}
