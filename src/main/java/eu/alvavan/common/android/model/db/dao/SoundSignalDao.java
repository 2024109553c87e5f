/*
 * Declares database access to SoundSignal records keyed by Integer ids, on top of the ORMLite Dao
 * interface. It adds three queries that select sound signals within a time window, one by area and
 * two by project. The project overload without an end date leaves the upper bound to the
 * implementation, and the java.util.Date import serves these queries. The remaining declarations
 * repeat Dao methods with the entity filled in and drop the throws clause everywhere except
 * callBatchTasks, so implementations cannot throw SQLException from them.
 */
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
public interface SoundSignalDao extends Dao<SoundSignal, Integer> {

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

	/**
	 * Creates an empty foreign collection and stores it in the field of the given SoundSignal
	 * named by the string, so the object can collect child rows before it is saved.
	 */
	void assignEmptyForeignCollection(SoundSignal o, String s);

	<CT> CT callBatchTasks(Callable<CT> tCallable) throws Exception;

	void clearObjectCache();

	void closeLastIterator();

	CloseableIterator closeableIterator();

	void commit(DatabaseConnection databaseConnection);

	long countOf();

	long countOf(PreparedQuery<SoundSignal> soundSignalPreparedQuery);

	int create(SoundSignal soundSignal);

	int create(Collection<SoundSignal> soundSignals);

	SoundSignal createIfNotExists(SoundSignal soundSignal);

	/**
	 * Looks up the object's id and then inserts or updates it. The result is the inherited
	 * Dao.CreateOrUpdateStatus, which needs no import here.
	 */
	CreateOrUpdateStatus createOrUpdate(SoundSignal soundSignal);

	int delete(PreparedDelete<SoundSignal> soundSignalPreparedDelete);

	int delete(SoundSignal soundSignal);

	int delete(Collection<SoundSignal> soundSignals);

	DeleteBuilder deleteBuilder();

	int deleteById(Integer id);

	int deleteIds(Collection<Integer> ids);

	void endThreadConnection(DatabaseConnection databaseConnection);

	/**
	 * Runs a statement such as UPDATE or DELETE, filling ? placeholders from the trailing strings,
	 * and returns the number of rows changed; executeRawNoArgs below takes no arguments.
	 */
	int executeRaw(String s, String... strings);

	int executeRawNoArgs(String s);

	Integer extractId(SoundSignal soundSignal);

	FieldType findForeignFieldType(Class<?> aClass);

	ConnectionSource getConnectionSource();

	Class getDataClass();

	<FT> ForeignCollection<FT> getEmptyForeignCollection(String s);

	ObjectCache getObjectCache();

	RawRowMapper getRawRowMapper();

	GenericRowMapper getSelectStarRowMapper();

	String getTableName();

	/**
	 * Wraps iteration so it can be used in a for-each loop while still letting the cursor be
	 * closed; the variant below does the same for a prepared query.
	 */
	CloseableWrappedIterable getWrappedIterable();

	CloseableWrappedIterable getWrappedIterable(PreparedQuery<SoundSignal> soundSignalPreparedQuery);

	/**
	 * Answers whether a row with this id exists, whereas queryForId returns the object itself or
	 * null.
	 */
	boolean idExists(Integer id);

	boolean isAutoCommit(DatabaseConnection databaseConnection);

	boolean isTableExists();

	boolean isUpdatable();

	CloseableIterator iterator();

	CloseableIterator iterator(int i);

	CloseableIterator iterator(PreparedQuery<SoundSignal> soundSignalPreparedQuery);

	CloseableIterator iterator(PreparedQuery<SoundSignal> soundSignalPreparedQuery, int i);

	SoundSignal mapSelectStarRow(DatabaseResults databaseResults);

	/**
	 * Tells every observer added by registerObserver that the table has changed.
	 */
	void notifyChanges();

	String objectToString(SoundSignal soundSignal);

	boolean objectsEqual(SoundSignal soundSignal, SoundSignal soundSignal2);

	List query(PreparedQuery<SoundSignal> soundSignalPreparedQuery);

	QueryBuilder queryBuilder();

	List queryForAll();

	List queryForEq(String s, Object o);

	List queryForFieldValues(Map<String, Object> stringObjectMap);

	List queryForFieldValuesArgs(Map<String, Object> stringObjectMap);

	SoundSignal queryForFirst(PreparedQuery<SoundSignal> soundSignalPreparedQuery);

	SoundSignal queryForId(Integer id);

	List queryForMatching(SoundSignal soundSignal);

	List queryForMatchingArgs(SoundSignal soundSignal);

	/**
	 * Reads the row whose id equals the given object's id and returns it, leaving the argument
	 * unchanged; refresh instead copies the row's values into the argument.
	 */
	SoundSignal queryForSameId(SoundSignal soundSignal);

	<UO> GenericRawResults<UO> queryRaw(String s, DatabaseResultsMapper<UO> databaseResultsMapper, String... strings);

	<UO> GenericRawResults<UO> queryRaw(String s, RawRowMapper<UO> rawRowMapper, String... strings);

	<UO> GenericRawResults<UO> queryRaw(String s, DataType[] dataTypes, RawRowObjectMapper<UO> rawRowObjectMapper, String... strings);

	GenericRawResults<Object[]> queryRaw(String s, DataType[] dataTypes, String... strings);

	/**
	 * Each row comes back as an array of column values converted to strings; the trailing strings
	 * fill the ? placeholders in order.
	 */
	GenericRawResults<String[]> queryRaw(String s, String... strings);

	long queryRawValue(String s, String... strings);

	int refresh(SoundSignal soundSignal);

	void registerObserver(DaoObserver daoObserver);

	void rollBack(DatabaseConnection databaseConnection);

	void setAutoCommit(DatabaseConnection databaseConnection, boolean b);

	void setObjectCache(ObjectCache objectCache);

	/**
	 * Switches the default object cache on or off. The overload above installs a specific
	 * ObjectCache instead, and clearObjectCache empties whichever cache is in use.
	 */
	void setObjectCache(boolean b);

	void setObjectFactory(ObjectFactory<SoundSignal> soundSignalObjectFactory);

	DatabaseConnection startThreadConnection();

	void unregisterObserver(DaoObserver daoObserver);

	int update(PreparedUpdate<SoundSignal> soundSignalPreparedUpdate);

	int update(SoundSignal soundSignal);

	UpdateBuilder updateBuilder();

	/**
	 * Moves the given SoundSignal's row to a new id and returns the count of rows updated.
	 */
	int updateId(SoundSignal soundSignal, Integer id);

	int updateRaw(String s, String... strings);
}
