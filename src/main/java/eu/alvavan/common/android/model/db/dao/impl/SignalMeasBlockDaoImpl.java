package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.SignalMeasBlock;
import eu.alvavan.common.android.model.db.dao.SignalMeasBlockDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

/**
 * DAO for SignalMeasBlock rows; its interface adds no queries of its own.
 */
public class SignalMeasBlockDaoImpl extends RuntimeExceptionDaoEx<SignalMeasBlock, Integer> implements SignalMeasBlockDao {

	public SignalMeasBlockDaoImpl(DatabaseHelper helper, Dao<SignalMeasBlock, Integer> dao) {
		super(helper, dao);
	}
}
