/*
 * Looks up Alpha rows by serial number or type and maps deployment ids to the serial numbers of
 * their alphas. Each query is built with ORMLite's QueryBuilder, its SQL is logged at debug level
 * where the method does so, and any SQLException is logged and rethrown as a RuntimeException, so
 * callers never handle checked exceptions.
 */
package eu.alvavan.common.android.model.db.dao.impl;

import app.device.type.AlphaModel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import eu.alvavan.common.android.model.db.Alpha;
import eu.alvavan.common.android.model.db.AlphaDeployment;
import eu.alvavan.common.android.model.db.dao.AlphaDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AlphaDaoImpl extends RuntimeExceptionDaoEx<Alpha, Integer> implements AlphaDao {

	private static final Logger log = LoggerFactory.getLogger(AlphaDaoImpl.class);

	public AlphaDaoImpl(DatabaseHelper helper, Dao<Alpha, Integer> dao) {
		super(helper, dao);
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDao#findAlphaForSerialNo(int)
	 */
	@Override
	public Alpha findAlphaForSerialNo(int serialNo) {
		try {
			// queryForFirst yields null when no alpha has this serial number; if several rows
			// share it, only the first row the database returns is used.
			PreparedQuery<Alpha> query = queryBuilder().where().eq("serialNo", serialNo).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return queryForFirst(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Integer> findAlphaSerialNosForDeploymentIds(List<Integer> alphaDeploymentIds) {
		try {
			// The AlphaDeployment builder, filtered to the given ids, is joined into the Alpha
			// query, so only alphas referenced by those deployments come back.
			QueryBuilder<AlphaDeployment, Integer> joinedQb = getHelper().getAlphaDeploymentDao()
					.queryBuilder();
			joinedQb.where().in("id", alphaDeploymentIds);
			// Only id and serialNo are selected, so the Alpha objects returned here carry just
			// those two fields; distinct keeps one row per alpha even when several listed
			// deployments point at it.
			PreparedQuery<Alpha> query = queryBuilder().join(joinedQb).selectColumns("id")
					.selectColumns("serialNo").distinct().prepare();
			List<Alpha> alphas = query(query);
			ArrayList<Integer> alphaSerialNos = new ArrayList<Integer>();
			for (Alpha alpha : alphas) {
				alphaSerialNos.add(alpha.getSerialNo());
			}
			return alphaSerialNos;
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see eu.alvavan.common.android.model.db.dao.AlphaDao#findAlphasForAlphaType(app.device.type.AlphaModel)
	 */
	@Override
	public List<Alpha> findAlphasForAlphaType(AlphaModel Type) {
		try {
			PreparedQuery<Alpha> query = queryBuilder().where().eq("type", Type).prepare();
			log.debug("Executing query: {}", query.getStatement());
			return query(query);
		} catch (SQLException e) {
			log.error("Error executing query", e);
			throw new RuntimeException(e);
		}
	}
}
