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

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Adds no finders of its own. It only re-declares the raw Dao with no throws clauses, so the
 * mapped class is not visible from this type. getDataClass reports it at run time.
 */
public interface LoggerConnectionEntryDao extends Dao {

    @Override
    void assignEmptyForeignCollection(Object data, String fieldName);

    @Override
    Object callBatchTasks(Callable callable);

    @Override
    void clearObjectCache();

    @Override
    void closeLastIterator();

    @Override
    CloseableIterator closeableIterator();

    @Override
    void commit(DatabaseConnection connection);

    @Override
    long countOf();

    @Override
    long countOf(PreparedQuery preparedQuery);

    /**
     * The int result is the number of rows created. The single-object form yields 1 on success.
     */
    @Override
    int create(Object data);

    @Override
    int create(Collection dataCollection);

    @Override
    Object createIfNotExists(Object data);

    @Override
    CreateOrUpdateStatus createOrUpdate(Object data);

    @Override
    int delete(PreparedDelete preparedDelete);

    @Override
    int delete(Object data);

    @Override
    int delete(Collection dataCollection);

    @Override
    DeleteBuilder deleteBuilder();

    @Override
    int deleteById(Object id);

    /**
     * Takes a raw Collection of ids. The elements must match the id field's type, which the
     * compiler does not check here.
     */
    @Override
    int deleteIds(Collection ids);

    @Override
    void endThreadConnection(DatabaseConnection connection);

    @Override
    int executeRaw(String statement, String... arguments);

    @Override
    int executeRawNoArgs(String statement);

    @Override
    Object extractId(Object data);

    @Override
    FieldType findForeignFieldType(Class clazz);

    @Override
    ConnectionSource getConnectionSource();

    @Override
    Class getDataClass();

    @Override
    ForeignCollection getEmptyForeignCollection(String fieldName);

    @Override
    ObjectCache getObjectCache();

    @Override
    RawRowMapper getRawRowMapper();

    @Override
    GenericRowMapper getSelectStarRowMapper();

    @Override
    String getTableName();

    @Override
    CloseableWrappedIterable getWrappedIterable();

    @Override
    CloseableWrappedIterable getWrappedIterable(PreparedQuery preparedQuery);

    @Override
    boolean idExists(Object id);

    @Override
    boolean isAutoCommit(DatabaseConnection connection);

    @Override
    boolean isTableExists();

    @Override
    boolean isUpdatable();

    @Override
    CloseableIterator iterator();

    @Override
    CloseableIterator iterator(int resultFlags);

    @Override
    CloseableIterator iterator(PreparedQuery preparedQuery);

    @Override
    CloseableIterator iterator(PreparedQuery preparedQuery, int resultFlags);

    @Override
    Object mapSelectStarRow(DatabaseResults results);

    /**
     * Observers added through registerObserver are told of changes via notifyChanges. Unregister
     * them when they are done, or they keep being notified.
     */
    @Override
    void notifyChanges();

    @Override
    String objectToString(Object data);

    @Override
    boolean objectsEqual(Object data1, Object data2);

    @Override
    List query(PreparedQuery preparedQuery);

    @Override
    QueryBuilder queryBuilder();

    @Override
    List queryForAll();

    @Override
    List queryForEq(String fieldName, Object value);

    @Override
    List queryForFieldValues(Map fieldValues);

    @Override
    List queryForFieldValuesArgs(Map fieldValues);

    @Override
    Object queryForFirst(PreparedQuery preparedQuery);

    @Override
    Object queryForId(Object id);

    @Override
    List queryForMatching(Object matchObj);

    @Override
    List queryForMatchingArgs(Object matchObj);

    @Override
    Object queryForSameId(Object data);

    /**
     * The mapper receives DatabaseResults directly, so column access is by position or name at run
     * time.
     */
    @Override
    GenericRawResults queryRaw(String query, DatabaseResultsMapper mapper, String... arguments);

    @Override
    GenericRawResults queryRaw(String query, RawRowMapper mapper, String... arguments);

    @Override
    GenericRawResults queryRaw(String query,
                               DataType[] columnTypes,
                               RawRowObjectMapper mapper,
                               String... arguments);

    @Override
    GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments);

    @Override
    GenericRawResults<String[]> queryRaw(String query, String... arguments);

    @Override
    long queryRawValue(String query, String... arguments);

    /**
     * Reloads the given object's fields from its row. The int result is the number of rows found
     * for its id.
     */
    @Override
    int refresh(Object data);

    @Override
    void registerObserver(DaoObserver observer);

    @Override
    void rollBack(DatabaseConnection connection);

    @Override
    void setAutoCommit(DatabaseConnection connection, boolean autoCommit);

    @Override
    void setObjectCache(ObjectCache objectCache);

    @Override
    void setObjectCache(boolean enabled);

    @Override
    void setObjectFactory(ObjectFactory objectFactory);

    @Override
    DatabaseConnection startThreadConnection();

    @Override
    void unregisterObserver(DaoObserver observer);

    @Override
    int update(PreparedUpdate preparedUpdate);

    @Override
    int update(Object data);

    @Override
    UpdateBuilder updateBuilder();

    /**
     * Changes the stored id of the row for data to newId. newId is typed Object, so no id type is
     * enforced at compile time.
     */
    @Override
    int updateId(Object data, Object newId);

    @Override
    int updateRaw(String statement, String... arguments);
}
