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

import eu.alvavan.common.android.model.db.FilterBand;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Raw Dao, so FilterBand is not enforced on the inherited methods: objects and ids pass as Object,
 * and lists come back untyped. The re-declarations have no throws clause, so no checked exception
 * can leave them through this type, and SQLException handling is not forced on callers.
 */
public interface FilterBandDao extends Dao {

    /**
     * This is the only typed query here: it returns List of FilterBand, while every inherited
     * query returns a raw List. correlationId is a primitive and cannot be null.
     */
    List<FilterBand> findFilterBandsForCorrelation(int correlationId);

    /**
     * fieldName is a plain string, so a misspelt field surfaces only at run time.
     */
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

    @Override
    int create(Object data);

    @Override
    int create(Collection dataCollection);

    /**
     * Returns Object, so the caller casts to FilterBand. The returned object may differ from the
     * one passed in when a matching row already exists.
     */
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

    /**
     * The id is typed as Object, so a value of the wrong type compiles. The mismatch shows only
     * when the statement runs.
     */
    @Override
    int deleteById(Object id);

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

    @Override
    GenericRawResults queryRaw(String query, DatabaseResultsMapper mapper, String... arguments);

    @Override
    GenericRawResults queryRaw(String query, RawRowMapper mapper, String... arguments);

    @Override
    GenericRawResults queryRaw(String query,
                               DataType[] columnTypes,
                               RawRowObjectMapper mapper,
                               String... arguments);

    /**
     * Only these two raw-query overloads carry element types. The columnTypes array gives one
     * DataType per selected column, in select order.
     */
    @Override
    GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments);

    @Override
    GenericRawResults<String[]> queryRaw(String query, String... arguments);

    @Override
    long queryRawValue(String query, String... arguments);

    @Override
    int refresh(Object data);

    @Override
    void registerObserver(DaoObserver observer);

    @Override
    void rollBack(DatabaseConnection connection);

    @Override
    void setAutoCommit(DatabaseConnection connection, boolean autoCommit);

    /**
     * The boolean overload switches the cache on or off. The other overload installs a given cache
     * instance.
     */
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

    @Override
    int updateId(Object data, Object newId);

    @Override
    int updateRaw(String statement, String... arguments);

}
