/*
 * Declares database access to SignalMeasBlock records keyed by Integer ids, as an extension of the
 * ORMLite Dao interface. Unlike the other two DAOs it adds no query of its own: each declaration
 * repeats a Dao method with the entity type filled in. The public modifier on each is implicit for
 * interface members anyway. Only callBatchTasks keeps a throws clause, so implementations cannot
 * throw the checked SQLException from the others, and callers are not made to catch it.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.SignalMeasBlock;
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

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Interface to fetch signal measurement block entities from DB and to store signal measurement block entities in DB.
 */
public interface SignalMeasBlockDao extends Dao<SignalMeasBlock, Integer> {

	public void assignEmptyForeignCollection(SignalMeasBlock o, String s);

	/**
	 * Runs the callable's work as one batch and passes on its result of type CT. It is the one
	 * method here that still declares a checked exception, Exception, so callers must handle it.
	 */
	public <CT> CT callBatchTasks(Callable<CT> tCallable) throws Exception;

	public void clearObjectCache();

	public void closeLastIterator();

	public CloseableIterator closeableIterator();

	public void commit(DatabaseConnection databaseConnection);

	public long countOf();

	public long countOf(PreparedQuery<SignalMeasBlock> signalMeasBlockPreparedQuery);

	public int create(SignalMeasBlock signalMeasBlock);

	public int create(Collection<SignalMeasBlock> signalMeasBlocks);

	/**
	 * Returns the stored object: the existing row when one with the same id is found, otherwise
	 * the argument after inserting it.
	 */
	public SignalMeasBlock createIfNotExists(SignalMeasBlock signalMeasBlock);

	public CreateOrUpdateStatus createOrUpdate(SignalMeasBlock signalMeasBlock);

	public int delete(PreparedDelete<SignalMeasBlock> signalMeasBlockPreparedDelete);

	public int delete(SignalMeasBlock signalMeasBlock);

	public int delete(Collection<SignalMeasBlock> signalMeasBlocks);

	public DeleteBuilder deleteBuilder();

	public int deleteById(Integer id);

	/**
	 * Deletes every row whose id is in the collection; the int result counts removed rows, so ids
	 * that match nothing just lower that count.
	 */
	public int deleteIds(Collection<Integer> ids);

	public void endThreadConnection(DatabaseConnection databaseConnection);

	public int executeRaw(String s, String... strings);

	public int executeRawNoArgs(String s);

	public Integer extractId(SignalMeasBlock signalMeasBlock);

	public FieldType findForeignFieldType(Class<?> aClass);

	public ConnectionSource getConnectionSource();

	public Class getDataClass();

	public <FT> ForeignCollection<FT> getEmptyForeignCollection(String s);

	public ObjectCache getObjectCache();

	public RawRowMapper getRawRowMapper();

	/**
	 * Returns the mapper that turns a full-row select into a SignalMeasBlock; mapSelectStarRow
	 * below applies the same mapping to one DatabaseResults row.
	 */
	public GenericRowMapper getSelectStarRowMapper();

	public String getTableName();

	public CloseableWrappedIterable getWrappedIterable();

	public CloseableWrappedIterable getWrappedIterable(PreparedQuery<SignalMeasBlock> signalMeasBlockPreparedQuery);

	public boolean idExists(Integer id);

	public boolean isAutoCommit(DatabaseConnection databaseConnection);

	public boolean isTableExists();

	public boolean isUpdatable();

	public CloseableIterator iterator();

	/**
	 * The int is the ORMLite result flags for the underlying cursor. As with every iterator
	 * variant here, the returned CloseableIterator keeps database resources until it is closed.
	 */
	public CloseableIterator iterator(int i);

	public CloseableIterator iterator(PreparedQuery<SignalMeasBlock> signalMeasBlockPreparedQuery);

	public CloseableIterator iterator(PreparedQuery<SignalMeasBlock> signalMeasBlockPreparedQuery, int i);

	public SignalMeasBlock mapSelectStarRow(DatabaseResults databaseResults);

	public void notifyChanges();

	public String objectToString(SignalMeasBlock signalMeasBlock);

	public boolean objectsEqual(SignalMeasBlock signalMeasBlock, SignalMeasBlock signalMeasBlock2);

	public List query(PreparedQuery<SignalMeasBlock> signalMeasBlockPreparedQuery);

	public QueryBuilder queryBuilder();

	public List queryForAll();

	/**
	 * Returns the rows whose column named by the string equals the value, as a raw List of
	 * SignalMeasBlock objects.
	 */
	public List queryForEq(String s, Object o);

	public List queryForFieldValues(Map<String, Object> stringObjectMap);

	public List queryForFieldValuesArgs(Map<String, Object> stringObjectMap);

	public SignalMeasBlock queryForFirst(PreparedQuery<SignalMeasBlock> signalMeasBlockPreparedQuery);

	public SignalMeasBlock queryForId(Integer id);

	public List queryForMatching(SignalMeasBlock signalMeasBlock);

	/**
	 * Differs from queryForMatching above by binding the example object's values as SQL ?
	 * arguments instead of placing them in the query text, which matters for strings containing
	 * quotes.
	 */
	public List queryForMatchingArgs(SignalMeasBlock signalMeasBlock);

	public SignalMeasBlock queryForSameId(SignalMeasBlock signalMeasBlock);

	public <UO> GenericRawResults<UO> queryRaw(String s, DatabaseResultsMapper<UO> databaseResultsMapper, String... strings);

	public <UO> GenericRawResults<UO> queryRaw(String s, RawRowMapper<UO> rawRowMapper, String... strings);

	public <UO> GenericRawResults<UO> queryRaw(String s, DataType[] dataTypes, RawRowObjectMapper<UO> rawRowObjectMapper, String... strings);

	/**
	 * Each result row arrives as an Object array whose elements are converted according to the
	 * DataType array, one entry per column in order; the String values fill the query's ?
	 * arguments.
	 */
	public GenericRawResults<Object[]> queryRaw(String s, DataType[] dataTypes, String... strings);

	public GenericRawResults<String[]> queryRaw(String s, String... strings);

	/**
	 * Returns the first column of the first result row as a long, suited to SELECT COUNT or MAX
	 * statements.
	 */
	public long queryRawValue(String s, String... strings);

	public int refresh(SignalMeasBlock signalMeasBlock);

	public void registerObserver(DaoObserver daoObserver);

	public void rollBack(DatabaseConnection databaseConnection);

	public void setAutoCommit(DatabaseConnection databaseConnection, boolean b);

	public void setObjectCache(ObjectCache objectCache);

	public void setObjectCache(boolean b);

	public void setObjectFactory(ObjectFactory<SignalMeasBlock> signalMeasBlockObjectFactory);

	public DatabaseConnection startThreadConnection();

	public void unregisterObserver(DaoObserver daoObserver);

	public int update(PreparedUpdate<SignalMeasBlock> signalMeasBlockPreparedUpdate);

	public int update(SignalMeasBlock signalMeasBlock);

	public UpdateBuilder updateBuilder();

	/**
	 * Changes the stored id of the given object's row to the new id and returns how many rows were
	 * updated.
	 */
	public int updateId(SignalMeasBlock signalMeasBlock, Integer id);

	public int updateRaw(String s, String... strings);
}
