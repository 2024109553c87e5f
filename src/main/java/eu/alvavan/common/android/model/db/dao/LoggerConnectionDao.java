/*
 * Declares the ORMLite data access contract for LoggerConnection rows with Integer ids. It adds a
 * project-scoped lookup and delete, plus a lookup by deployment and project, to the standard Dao
 * operations. The inherited methods are redeclared without Dao's SQLException, so callers using
 * this interface face no checked exceptions except from callBatchTasks. Many of them have raw
 * return types such as List and QueryBuilder, so their results need unchecked assignment to typed
 * variables.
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

import eu.alvavan.common.android.model.db.LoggerConnection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public interface LoggerConnectionDao extends Dao<LoggerConnection, Integer> {
    List<LoggerConnection> findLoggerConnectionsForProject(int projectId);

    /**
     * Takes deploymentId before projectId. FilterBand2Dao puts projectId first, and because both
     * parameters are ints, swapped arguments compile without any warning.
     */
    List<LoggerConnection> findLoggerConnectionsForDeployments(int deploymentId, int projectId);

    /**
     * Returns void, so unlike the inherited delete methods it reports no row count. A caller that
     * needs to know whether anything was removed must query before deleting.
     */
    void deleteLoggerConnectionsForProject(int projectId);

    @Override
    void assignEmptyForeignCollection(LoggerConnection data, String fieldName);

    @Override
    <CT> CT callBatchTasks(Callable<CT> callable) throws Exception;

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
    long countOf(PreparedQuery<LoggerConnection> preparedQuery);

    @Override
    int create(LoggerConnection data);

    @Override
    int create(Collection<LoggerConnection> dataCollection);

    @Override
    LoggerConnection createIfNotExists(LoggerConnection data);

    @Override
    CreateOrUpdateStatus createOrUpdate(LoggerConnection data);

    @Override
    int delete(PreparedDelete<LoggerConnection> preparedDelete);

    @Override
    int delete(LoggerConnection data);

    @Override
    int delete(Collection<LoggerConnection> dataCollection);

    @Override
    DeleteBuilder deleteBuilder();

    @Override
    int deleteById(Integer id);

    @Override
    int deleteIds(Collection<Integer> ids);

    @Override
    void endThreadConnection(DatabaseConnection connection);

    @Override
    int executeRaw(String statement, String... arguments);

    @Override
    int executeRawNoArgs(String statement);

    @Override
    Integer extractId(LoggerConnection data);

    @Override
    FieldType findForeignFieldType(Class<?> clazz);

    @Override
    ConnectionSource getConnectionSource();

    @Override
    Class getDataClass();

    @Override
    <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName);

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
    CloseableWrappedIterable getWrappedIterable(PreparedQuery<LoggerConnection> preparedQuery);

    @Override
    boolean idExists(Integer id);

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
    CloseableIterator iterator(PreparedQuery<LoggerConnection> preparedQuery);

    @Override
    CloseableIterator iterator(PreparedQuery<LoggerConnection> preparedQuery, int resultFlags);

    @Override
    LoggerConnection mapSelectStarRow(DatabaseResults results);

    @Override
    void notifyChanges();

    @Override
    String objectToString(LoggerConnection data);

    @Override
    boolean objectsEqual(LoggerConnection data1, LoggerConnection data2);

    @Override
    List query(PreparedQuery<LoggerConnection> preparedQuery);

    @Override
    QueryBuilder queryBuilder();

    @Override
    List queryForAll();

    @Override
    List queryForEq(String fieldName, Object value);

    @Override
    List queryForFieldValues(Map<String, Object> fieldValues);

    @Override
    List queryForFieldValuesArgs(Map<String, Object> fieldValues);

    @Override
    LoggerConnection queryForFirst(PreparedQuery<LoggerConnection> preparedQuery);

    @Override
    LoggerConnection queryForId(Integer id);

    @Override
    List queryForMatching(LoggerConnection matchObj);

    @Override
    List queryForMatchingArgs(LoggerConnection matchObj);

    @Override
    LoggerConnection queryForSameId(LoggerConnection data);

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, DatabaseResultsMapper<UO> mapper, String... arguments);

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, RawRowMapper<UO> mapper, String... arguments);

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query,
                               DataType[] columnTypes,
                               RawRowObjectMapper<UO> mapper,
                               String... arguments);

    @Override
    GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments);

    @Override
    GenericRawResults<String[]> queryRaw(String query, String... arguments);

    @Override
    long queryRawValue(String query, String... arguments);

    @Override
    int refresh(LoggerConnection data);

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
    void setObjectFactory(ObjectFactory<LoggerConnection> objectFactory);

    @Override
    DatabaseConnection startThreadConnection();

    @Override
    void unregisterObserver(DaoObserver observer);

    @Override
    int update(PreparedUpdate<LoggerConnection> preparedUpdate);

    @Override
    int update(LoggerConnection data);

    @Override
    UpdateBuilder updateBuilder();

    @Override
    int updateId(LoggerConnection data, Integer newId);

    @Override
    int updateRaw(String statement, String... arguments);
}
