/*
 * Declares the ORMLite data access contract for LoggerConnectionEntry rows with Integer ids,
 * adding no operations of its own. Each member carries @Override and redeclares a Dao method with
 * the entity type filled in. The redeclarations drop Dao's SQLException, so any implementation
 * must catch or wrap database errors, and callers need no try/catch except around callBatchTasks.
 * The raw List, iterator and builder return types lead to unchecked assignments at call sites.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.LoggerConnectionEntry;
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

public interface LoggerConnectionEntryDao extends Dao<LoggerConnectionEntry, Integer> {

    @Override
    void assignEmptyForeignCollection(LoggerConnectionEntry data, String fieldName);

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
    long countOf(PreparedQuery<LoggerConnectionEntry> preparedQuery);

    @Override
    int create(LoggerConnectionEntry data);

    @Override
    int create(Collection<LoggerConnectionEntry> dataCollection);

    @Override
    LoggerConnectionEntry createIfNotExists(LoggerConnectionEntry data);

    @Override
    CreateOrUpdateStatus createOrUpdate(LoggerConnectionEntry data);

    @Override
    int delete(PreparedDelete<LoggerConnectionEntry> preparedDelete);

    @Override
    int delete(LoggerConnectionEntry data);

    @Override
    int delete(Collection<LoggerConnectionEntry> dataCollection);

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
    Integer extractId(LoggerConnectionEntry data);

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
    CloseableWrappedIterable getWrappedIterable(PreparedQuery<LoggerConnectionEntry> preparedQuery);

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
    CloseableIterator iterator(PreparedQuery<LoggerConnectionEntry> preparedQuery);

    @Override
    CloseableIterator iterator(PreparedQuery<LoggerConnectionEntry> preparedQuery, int resultFlags);

    @Override
    LoggerConnectionEntry mapSelectStarRow(DatabaseResults results);

    @Override
    void notifyChanges();

    @Override
    String objectToString(LoggerConnectionEntry data);

    @Override
    boolean objectsEqual(LoggerConnectionEntry data1, LoggerConnectionEntry data2);

    @Override
    List query(PreparedQuery<LoggerConnectionEntry> preparedQuery);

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
    LoggerConnectionEntry queryForFirst(PreparedQuery<LoggerConnectionEntry> preparedQuery);

    @Override
    LoggerConnectionEntry queryForId(Integer id);

    @Override
    List queryForMatching(LoggerConnectionEntry matchObj);

    @Override
    List queryForMatchingArgs(LoggerConnectionEntry matchObj);

    @Override
    LoggerConnectionEntry queryForSameId(LoggerConnectionEntry data);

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
    int refresh(LoggerConnectionEntry data);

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
    void setObjectFactory(ObjectFactory<LoggerConnectionEntry> objectFactory);

    @Override
    DatabaseConnection startThreadConnection();

    @Override
    void unregisterObserver(DaoObserver observer);

    @Override
    int update(PreparedUpdate<LoggerConnectionEntry> preparedUpdate);

    @Override
    int update(LoggerConnectionEntry data);

    @Override
    UpdateBuilder updateBuilder();

    @Override
    int updateId(LoggerConnectionEntry data, Integer newId);

    @Override
    int updateRaw(String statement, String... arguments);
}
