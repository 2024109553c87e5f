/*
 * Declares the data access contract for LoggerPicture rows, whose primary key is an Integer. It
 * adds a lookup by deployment id to ORMLite's generic Dao, then repeats Dao methods with the
 * entity and key types filled in. One LoggerPictureDao reference therefore serves both the custom
 * lookup and the stock calls. Nothing is stored here; an implementing class owns the connection
 * and the query behind every call.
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

import eu.alvavan.common.android.model.db.LoggerPicture;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public interface LoggerPictureDao extends Dao<LoggerPicture, Integer> {
    /*****************************************************************
     * Specific queries
     *****************************************************************/

    LoggerPicture findLoggerPictureForDeployment(int deploymentId);

    /*****************************************************************
     * ORM lite specific stuff
     *****************************************************************/

    @Override
    void assignEmptyForeignCollection(LoggerPicture data, String fieldname);

    /**
     * Runs the callable with the DAO's batch handling around it and returns whatever the callable
     * returns. Because the callable may throw any exception, callers must catch Exception, not
     * just SQLException.
     */
    @Override
    <CT> CT callBatchTasks(Callable<CT> callable) throws Exception;

    @Override
    void clearObjectCache();

    /**
     * Closes the iterator most recently returned by iterator() or closeableIterator(), freeing its
     * cursor. This is needed when a loop stops before the last row, since such an iterator only
     * closes itself on reaching the end.
     */
    @Override
    void closeLastIterator();

    @Override
    CloseableIterator<LoggerPicture> closeableIterator();

    @Override
    void commit(DatabaseConnection databaseConnection) throws SQLException;

    @Override
    long countOf() throws SQLException;

    @Override
    long countOf(PreparedQuery<LoggerPicture> preparedQuery) throws SQLException;

    @Override
    int create(LoggerPicture data) throws SQLException;

    @Override
    int create(Collection<LoggerPicture> datas) throws SQLException;

    @Override
    LoggerPicture createIfNotExists(LoggerPicture data) throws SQLException;

    /**
     * Creates the row when data's id is null or absent from the table, and updates it otherwise.
     * The returned status says which path ran and how many rows changed, for example isCreated
     * true with a count of one.
     */
    @Override
    Dao.CreateOrUpdateStatus createOrUpdate(LoggerPicture data) throws SQLException;

    @Override
    int delete(PreparedDelete<LoggerPicture> preparedDelete) throws SQLException;

    @Override
    int delete(LoggerPicture data) throws SQLException;

    @Override
    int delete(Collection<LoggerPicture> datas) throws SQLException;

    @Override
    DeleteBuilder<LoggerPicture, Integer> deleteBuilder();

    /**
     * Returns how many rows were deleted, so 0 means no row had that id rather than signalling an
     * error.
     */
    @Override
    int deleteById(Integer id) throws SQLException;

    @Override
    int deleteIds(Collection<Integer> ids) throws SQLException;

    /**
     * Must receive the connection returned by the matching startThreadConnection, ideally from a
     * finally block, or that connection stays reserved for this thread.
     */
    @Override
    void endThreadConnection(DatabaseConnection connection) throws SQLException;

    @Override
    int executeRaw(String statement, String... arguments) throws SQLException;

    @Override
    int executeRawNoArgs(String statement) throws SQLException;

    @Override
    Integer extractId(LoggerPicture data) throws SQLException;

    @Override
    FieldType findForeignFieldType(Class<?> clazz);

    @Override
    ConnectionSource getConnectionSource();

    @Override
    Class<LoggerPicture> getDataClass();

    @Override
    ObjectCache getObjectCache();

    @Override
    RawRowMapper<LoggerPicture> getRawRowMapper();

    @Override
    GenericRowMapper<LoggerPicture> getSelectStarRowMapper() throws SQLException;

    @Override
    String getTableName();

    @Override
    CloseableWrappedIterable<LoggerPicture> getWrappedIterable();

    @Override
    CloseableWrappedIterable<LoggerPicture> getWrappedIterable(PreparedQuery<LoggerPicture> preparedQuery);

    @Override
    boolean idExists(Integer id) throws SQLException;

    @Override
    boolean isAutoCommit(DatabaseConnection connection) throws SQLException;

    @Override
    boolean isTableExists() throws SQLException;

    @Override
    boolean isUpdatable();

    /**
     * Streams rows one at a time rather than loading a list. The open cursor is held until the
     * iterator reaches its end or is closed, so a loop that breaks early must close it.
     */
    @Override
    CloseableIterator<LoggerPicture> iterator();

    @Override
    CloseableIterator<LoggerPicture> iterator(int resultFlags);

    @Override
    CloseableIterator<LoggerPicture> iterator(PreparedQuery<LoggerPicture> preparedQuery);

    @Override
    CloseableIterator<LoggerPicture> iterator(PreparedQuery<LoggerPicture> preparedQuery, int resultFlags);

    @Override
    LoggerPicture mapSelectStarRow(DatabaseResults results);

    @Override
    void notifyChanges();

    @Override
    String objectToString(LoggerPicture data);

    @Override
    boolean objectsEqual(LoggerPicture data1, LoggerPicture data2) throws SQLException;

    @Override
    List<LoggerPicture> query(PreparedQuery<LoggerPicture> preparedQuery) throws SQLException;

    @Override
    QueryBuilder<LoggerPicture, Integer> queryBuilder();

    @Override
    List<LoggerPicture> queryForAll() throws SQLException;

    @Override
    List<LoggerPicture> queryForEq(String fieldname, Object value) throws SQLException;

    @Override
    List<LoggerPicture> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException;

    @Override
    List<LoggerPicture> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException;

    @Override
    LoggerPicture queryForFirst(PreparedQuery<LoggerPicture> preparedQuery) throws SQLException;

    @Override
    LoggerPicture queryForId(Integer id) throws SQLException;

    @Override
    List<LoggerPicture> queryForMatching(LoggerPicture matchObj) throws SQLException;

    @Override
    List<LoggerPicture> queryForMatchingArgs(LoggerPicture matchObj) throws SQLException;

    @Override
    LoggerPicture queryForSameId(LoggerPicture data) throws SQLException;

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, DatabaseResultsMapper<UO> mapper, String... arguments) throws SQLException;

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, RawRowMapper<UO> mapper, String... arguments) throws SQLException;

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, DataType[] columnTypes, RawRowObjectMapper<UO> mapper, String... arguments) throws SQLException;

    @Override
    GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments) throws SQLException;

    @Override
    GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException;

    @Override
    long queryRawValue(String query, String... arguments) throws SQLException;

    @Override
    int refresh(LoggerPicture loggerPicture) throws SQLException;

    @Override
    void registerObserver(Dao.DaoObserver observer);

    @Override
    void rollBack(DatabaseConnection connection) throws SQLException;

    @Override
    void setAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException;

    @Override
    void setObjectCache(ObjectCache objectCache) throws SQLException;

    /**
     * Passing true installs a default object cache, after which repeated queryForId calls for one
     * id can return the same instance; false drops the cache. clearObjectCache empties the cache
     * without switching it off.
     */
    @Override
    void setObjectCache(boolean enabled) throws SQLException;

    @Override
    void setObjectFactory(ObjectFactory<LoggerPicture> objectFactory);

    @Override
    DatabaseConnection startThreadConnection() throws SQLException;

    @Override
    void unregisterObserver(Dao.DaoObserver observer);

    @Override
    int update(PreparedUpdate<LoggerPicture> preparedUpdate) throws SQLException;

    @Override
    int update(LoggerPicture data) throws SQLException;

    @Override
    UpdateBuilder<LoggerPicture, Integer> updateBuilder();

    /**
     * Finds the row through the id currently held by data, changes that row's key to newId and
     * returns the number of rows updated.
     */
    @Override
    int updateId(LoggerPicture data, Integer newId) throws SQLException;

    @Override
    int updateRaw(String statement, String... arguments) throws SQLException;


}
