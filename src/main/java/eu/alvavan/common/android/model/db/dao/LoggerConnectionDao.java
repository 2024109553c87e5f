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

import eu.alvavan.common.android.model.db.LoggerConnection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Raw Dao with typed finders added on top. Inherited methods take and return Object, and none
 * declares SQLException, so checked database exceptions cannot pass through this interface.
 */
public interface LoggerConnectionDao extends Dao {
    /**
     * Returns a typed list of LoggerConnection for one project id. The int argument cannot be
     * null.
     */
    List<LoggerConnection> findLoggerConnectionsForProject(int projectId);

    /**
     * The argument order is deploymentId then projectId. The other finders here take projectId
     * alone, and the filter band finder takes projectId first. Both are int, so a swapped call
     * compiles unnoticed.
     */
    List<LoggerConnection> findLoggerConnectionsForDeployments(int deploymentId, int projectId);

    /**
     * Returns void, so unlike the inherited delete methods it reports no count of removed rows.
     */
    void deleteLoggerConnectionsForProject(int projectId);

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

    /**
     * Collection is raw, so its elements are not checked to be LoggerConnection at compile time.
     */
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

    /**
     * The id is accepted as Object. An id of the wrong type compiles and fails or misses only when
     * the query runs.
     */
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

    @Override
    GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments);

    @Override
    GenericRawResults<String[]> queryRaw(String query, String... arguments);

    /**
     * Yields a long read from the first column of the first result row. The query must select a
     * numeric value.
     */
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

    @Override
    void setObjectCache(ObjectCache objectCache);

    @Override
    void setObjectCache(boolean enabled);

    /**
     * The factory is raw, so nothing at compile time ties the objects it builds to the mapped
     * class.
     */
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
