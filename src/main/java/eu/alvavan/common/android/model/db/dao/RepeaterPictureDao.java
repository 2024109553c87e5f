/*
 * Declares database access to RepeaterPicture records whose ids are Integer values, on top of the
 * ORMLite Dao interface. It adds one lookup, findRepeaterPictureForDeployment, and otherwise
 * repeats Dao signatures with the entity type filled in. Apart from callBatchTasks, none of these
 * declarations has a throws clause. An implementation therefore can't throw the checked
 * SQLException from them, and callers through this type need not catch it. Several return raw
 * types such as List, QueryBuilder or CloseableIterator, which leaves element types unchecked for
 * the caller.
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

import eu.alvavan.common.android.model.db.RepeaterPicture;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Interface to fetch {@see eu.alvavan.common.android.model.db.RepeaterPicture} entities from DB and to store {@see
 * eu.alvavan.common.android.model.db.RepeaterPicture} entities in DB.
 */
public interface RepeaterPictureDao extends Dao<RepeaterPicture, Integer> {

	/**
	 * The primitive int parameter means no null id can be passed. A single object comes back
	 * rather than a list, so which row wins when several pictures share one deployment, and what
	 * is returned when none does, rests with the implementing class.
	 */
	RepeaterPicture findRepeaterPictureForDeployment(int deploymentId);

	void assignEmptyForeignCollection(RepeaterPicture o, String s);

	<CT> CT callBatchTasks(Callable<CT> tCallable) throws Exception;

	void clearObjectCache();

	void closeLastIterator();

	CloseableIterator closeableIterator();

	void commit(DatabaseConnection databaseConnection);

	/**
	 * Counts every row in the table; the overload below counts only the rows a prepared query
	 * selects, for example one built from queryBuilder.
	 */
	long countOf();

	long countOf(PreparedQuery<RepeaterPicture> repeaterPicturePreparedQuery);

	int create(RepeaterPicture repeaterPicture);

	int create(Collection<RepeaterPicture> repeaterPictures);

	RepeaterPicture createIfNotExists(RepeaterPicture repeaterPicture);

	/**
	 * CreateOrUpdateStatus is the nested type inherited from Dao, which is why it needs no import.
	 * It reports whether the row was created or updated and how many lines changed.
	 */
	CreateOrUpdateStatus createOrUpdate(RepeaterPicture repeaterPicture);

	int delete(PreparedDelete<RepeaterPicture> repeaterPicturePreparedDelete);

	int delete(RepeaterPicture repeaterPicture);

	int delete(Collection<RepeaterPicture> repeaterPictures);

	DeleteBuilder deleteBuilder();

	/**
	 * Takes the boxed Integer of the Dao key type; the int result is the number of rows removed,
	 * so 0 means no row had that id.
	 */
	int deleteById(Integer id);

	int deleteIds(Collection<Integer> ids);

	void endThreadConnection(DatabaseConnection databaseConnection);

	int executeRaw(String s, String... strings);

	int executeRawNoArgs(String s);

	Integer extractId(RepeaterPicture repeaterPicture);

	FieldType findForeignFieldType(Class<?> aClass);

	ConnectionSource getConnectionSource();

	Class getDataClass();

	<FT> ForeignCollection<FT> getEmptyForeignCollection(String s);

	ObjectCache getObjectCache();

	RawRowMapper getRawRowMapper();

	GenericRowMapper getSelectStarRowMapper();

	String getTableName();

	CloseableWrappedIterable getWrappedIterable();

	CloseableWrappedIterable getWrappedIterable(PreparedQuery<RepeaterPicture> repeaterPicturePreparedQuery);

	boolean idExists(Integer id);

	boolean isAutoCommit(DatabaseConnection databaseConnection);

	boolean isTableExists();

	boolean isUpdatable();

	CloseableIterator iterator();

	/**
	 * The int argument is the ORMLite result flags passed to the database cursor. The iterator
	 * holds an open cursor until it is closed, which closeLastIterator can do for the most recent
	 * one.
	 */
	CloseableIterator iterator(int i);

	CloseableIterator iterator(PreparedQuery<RepeaterPicture> repeaterPicturePreparedQuery);

	CloseableIterator iterator(PreparedQuery<RepeaterPicture> repeaterPicturePreparedQuery, int i);

	RepeaterPicture mapSelectStarRow(DatabaseResults databaseResults);

	void notifyChanges();

	String objectToString(RepeaterPicture repeaterPicture);

	boolean objectsEqual(RepeaterPicture repeaterPicture, RepeaterPicture repeaterPicture2);

	List query(PreparedQuery<RepeaterPicture> repeaterPicturePreparedQuery);

	QueryBuilder queryBuilder();

	List queryForAll();

	List queryForEq(String s, Object o);

	List queryForFieldValues(Map<String, Object> stringObjectMap);

	List queryForFieldValuesArgs(Map<String, Object> stringObjectMap);

	RepeaterPicture queryForFirst(PreparedQuery<RepeaterPicture> repeaterPicturePreparedQuery);

	RepeaterPicture queryForId(Integer id);

	List queryForMatching(RepeaterPicture repeaterPicture);

	List queryForMatchingArgs(RepeaterPicture repeaterPicture);

	RepeaterPicture queryForSameId(RepeaterPicture repeaterPicture);

	<UO> GenericRawResults<UO> queryRaw(String s, DatabaseResultsMapper<UO> databaseResultsMapper, String... strings);

	<UO> GenericRawResults<UO> queryRaw(String s, RawRowMapper<UO> rawRowMapper, String... strings);

	<UO> GenericRawResults<UO> queryRaw(String s, DataType[] dataTypes, RawRowObjectMapper<UO> rawRowObjectMapper, String... strings);

	GenericRawResults<Object[]> queryRaw(String s, DataType[] dataTypes, String... strings);

	GenericRawResults<String[]> queryRaw(String s, String... strings);

	long queryRawValue(String s, String... strings);

	int refresh(RepeaterPicture repeaterPicture);

	/**
	 * DaoObserver is also a nested Dao type; registered observers are called back when
	 * notifyChanges runs.
	 */
	void registerObserver(DaoObserver daoObserver);

	void rollBack(DatabaseConnection databaseConnection);

	void setAutoCommit(DatabaseConnection databaseConnection, boolean b);

	void setObjectCache(ObjectCache objectCache);

	void setObjectCache(boolean b);

	void setObjectFactory(ObjectFactory<RepeaterPicture> repeaterPictureObjectFactory);

	/**
	 * A connection obtained here is meant to be handed back through endThreadConnection;
	 * setAutoCommit, commit and rollBack above take the same connection.
	 */
	DatabaseConnection startThreadConnection();

	void unregisterObserver(DaoObserver daoObserver);

	int update(PreparedUpdate<RepeaterPicture> repeaterPicturePreparedUpdate);

	int update(RepeaterPicture repeaterPicture);

	UpdateBuilder updateBuilder();

	int updateId(RepeaterPicture repeaterPicture, Integer id);

	int updateRaw(String s, String... strings);
}
