package eu.alvavan.common.android.model.db.helper;

import android.content.Context;

import com.j256.ormlite.dao.BaseDaoImpl;

/**
 * Process-wide owner of the one open {@link DatabaseHelper}. init opens it and release closes it;
 * after a release the next getInstance opens it again with the context given to init.
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private static Context appContext;

	private final DatabaseHelper db;

	private DatabaseManager(Context context) {
		db = new DatabaseHelper(context);
	}

	/**
	 * Opens the database of this context's application unless it is open already.
	 */
	public static synchronized void init(Context context) {
		Context application = context.getApplicationContext();
		if (appContext != application) {
			release();
		}
		appContext = application;
		if (instance == null) {
			instance = new DatabaseManager(appContext);
		}
	}

	/**
	 * @return the manager, or null before init
	 */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null && appContext != null) {
			instance = new DatabaseManager(appContext);
		}
		return instance;
	}

	public DatabaseHelper getDb() {
		return db;
	}

	/**
	 * Closes the database; the next getInstance opens it again. The DAOs share one object cache,
	 * whose entities would still read through the closed database, so it is cleared too.
	 */
	public static synchronized void release() {
		if (instance != null) {
			instance.db.close();
			instance = null;
			BaseDaoImpl.clearAllInternalObjectCaches();
		}
	}
}
