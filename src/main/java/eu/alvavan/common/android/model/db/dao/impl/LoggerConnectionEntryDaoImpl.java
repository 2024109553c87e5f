package eu.alvavan.common.android.model.db.dao.impl;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.LoggerConnectionEntry;
import eu.alvavan.common.android.model.db.dao.LoggerConnectionEntryDao;
import eu.alvavan.common.android.model.db.helper.DatabaseHelper;

/**
 * DAO for LoggerConnectionEntry rows; its interface adds no queries of its own.
 */
public class LoggerConnectionEntryDaoImpl extends RuntimeExceptionDaoEx<LoggerConnectionEntry, Integer> implements LoggerConnectionEntryDao {

	public LoggerConnectionEntryDaoImpl(DatabaseHelper helper, Dao<LoggerConnectionEntry, Integer> dao) {
		super(helper, dao);
	}
}
