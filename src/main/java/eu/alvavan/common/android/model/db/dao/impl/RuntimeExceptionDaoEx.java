package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

/**
 * Base of the DAO implementations: ORMLite's RuntimeExceptionDao that also knows the helper it came
 * from, so queries can reach the other DAOs.
 */
public class RuntimeExceptionDaoEx<T, ID> extends RuntimeExceptionDao<T, ID> {

	private final DatabaseHelper helper;

	public RuntimeExceptionDaoEx(DatabaseHelper helper, Dao<T, ID> dao) {
		super(dao);
		this.helper = helper;
	}

	public DatabaseHelper getHelper() {
		return helper;
	}
}
