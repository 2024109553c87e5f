package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DatabaseResultsMapper;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;

import eu.alvavan.common.android.model.db.SoundSignal;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Interface to fetch {@see eu.alvavan.common.android.model.db.SoundSignal} entities from and to store {@see eu.alvavan.common.android.model.db.SoundSignal} entities to
 * DB.
 */
public interface SoundSignalDao extends Dao {

	/**
	 * Retrieves all sound signals from the DB for a given area and a time slot.
	 * @param areaId Id of the area
	 * @param startDate from date
	 * @param endDate to date
	 * @return list of sound signals
	 */
	List<SoundSignal> findSoundSignalsForAreaInTimeSlot(final int areaId, final Date startDate, final Date endDate);

	/**
	 * Retrieves all sound signals for a given project and a time slot.
	 * @param projectId Id of the project
	 * @param startDate from date
	 * @param endDate to date
	 * @return list of sound signals
	 */
	List<SoundSignal> findSoundSignalsForProjectInTimeSlot(final int projectId, final Date startDate, final Date endDate);
	
	/**
	 * Retrieves all sound signals for a given project and a time slot.
	 * @param projectId Id of the project
	 * @param startDate from date
	 * @return list of sound signals
	 */
	List<SoundSignal> findSoundSignalsForProjectInTimeSlot(final int projectId, final Date startDate);

	void assignEmptyForeignCollection(Object o, String s);

	/**
	 * Dao is extended without type arguments, so this and the other inherited methods take and
	 * return Object. Only the find methods above are typed to SoundSignal.
	 */
	Object callBatchTasks(Callable tCallable);

	void clearObjectCache();

	void closeLastIterator();

	/**
	 * The iterator holds a database connection until it is closed or read to the end, so close it
	 * in a finally block.
	 */
	CloseableIterator closeableIterator();

	void commit(DatabaseConnection databaseConnection);

	long countOf();

	long countOf(PreparedQuery soundSignalPreparedQuery);

	int create(Object soundSignal);

	int create(Collection soundSignals);

	/**
	 * When a row with the entity's id already exists, that stored row is returned and no insert
	 * happens.
	 */
	Object createIfNotExists(Object soundSignal);

	CreateOrUpdateStatus createOrUpdate(Object soundSignal);

	int delete(PreparedDelete soundSignalPreparedDelete);

	int delete(Object soundSignal);

	int delete(Collection soundSignals);

	DeleteBuilder deleteBuilder();

	/**
	 * Returns how many rows were deleted, which is 0 when the id is not present.
	 */
	int deleteById(Object id);

	int deleteIds(Collection ids);

	void endThreadConnection(DatabaseConnection databaseConnection);

	int executeRaw(String s, String... strings);

	int executeRawNoArgs(String s);

	Object extractId(Object soundSignal);

	FieldType findForeignFieldType(Class aClass);

	ConnectionSource getConnectionSource();

	Class getDataClass();

	ForeignCollection getEmptyForeignCollection(String s);

	ObjectCache getObjectCache();

	RawRowMapper getRawRowMapper();

	GenericRowMapper getSelectStarRowMapper();

	String getTableName();

	CloseableWrappedIterable getWrappedIterable();

	CloseableWrappedIterable getWrappedIterable(PreparedQuery soundSignalPreparedQuery);

	boolean idExists(Object id);

	boolean isAutoCommit(DatabaseConnection databaseConnection);

	boolean isTableExists();

	boolean isUpdatable();

	CloseableIterator iterator();

	CloseableIterator iterator(int i);

	CloseableIterator iterator(PreparedQuery soundSignalPreparedQuery);

	CloseableIterator iterator(PreparedQuery soundSignalPreparedQuery, int i);

	Object mapSelectStarRow(DatabaseResults databaseResults);

	void notifyChanges();

	String objectToString(Object soundSignal);

	boolean objectsEqual(Object soundSignal, Object soundSignal2);

	List query(PreparedQuery soundSignalPreparedQuery);

	QueryBuilder queryBuilder();

	/**
	 * Loads every row into one list in memory. For large tables an iterator avoids holding them
	 * all at once.
	 */
	List queryForAll();

	/**
	 * The string names the database column, not the Java field. Matching is by equality only.
	 */
	List queryForEq(String s, Object o);

	List queryForFieldValues(Map stringObjectMap);

	List queryForFieldValuesArgs(Map stringObjectMap);

	Object queryForFirst(PreparedQuery soundSignalPreparedQuery);

	Object queryForId(Object id);

	List queryForMatching(Object soundSignal);

	List queryForMatchingArgs(Object soundSignal);

	Object queryForSameId(Object soundSignal);

	GenericRawResults queryRaw(String s, DatabaseResultsMapper databaseResultsMapper, String... strings);

	GenericRawResults queryRaw(String s, RawRowMapper rawRowMapper, String... strings);

	GenericRawResults queryRaw(String s, DataType[] dataTypes, RawRowObjectMapper rawRowObjectMapper, String... strings);

	GenericRawResults<Object[]> queryRaw(String s, DataType[] dataTypes, String... strings);

	GenericRawResults<String[]> queryRaw(String s, String... strings);

	long queryRawValue(String s, String... strings);

	/**
	 * Overwrites the object's fields with the values stored for its id. Returns the number of rows
	 * found.
	 */
	int refresh(Object soundSignal);

	void registerObserver(DaoObserver daoObserver);

	void rollBack(DatabaseConnection databaseConnection);

	/**
	 * Affects only the given connection. Pair it with commit or rollBack on that same connection.
	 */
	void setAutoCommit(DatabaseConnection databaseConnection, boolean b);

	void setObjectCache(ObjectCache objectCache);

	void setObjectCache(boolean b);

	void setObjectFactory(ObjectFactory soundSignalObjectFactory);

	DatabaseConnection startThreadConnection();

	void unregisterObserver(DaoObserver daoObserver);

	int update(PreparedUpdate soundSignalPreparedUpdate);

	int update(Object soundSignal);

	UpdateBuilder updateBuilder();

	/**
	 * The passed object must still hold its current id, since that id is used to find the row
	 * whose key is changed.
	 */
	int updateId(Object soundSignal, Object id);

	int updateRaw(String s, String... strings);
}
