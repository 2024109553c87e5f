/*
 * Declares data access for LoggerSetEntry rows keyed by an Integer id. It has one finder that
 * resolves an entry from a device set name and a logger id, followed by ORMLite Dao methods
 * restated with the entity type bound. Only Dao is imported, so the restated signatures spell out
 * library types in full. The interface keeps no state; an implementation supplies the lookup and
 * the database work.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.LoggerSetEntry;

public interface LoggerSetEntryDao extends Dao<LoggerSetEntry, Integer> {

    /**
     * Matches on two keys at once, a set name and a logger id. No throws clause is declared, so an
     * implementation must deal with any SQLException inside the method, and the caller sees only
     * the returned entry.
     */
    public LoggerSetEntry findEntryForDeviceSetNameAndLoggerId(String deviceSetName, int loggerId);

    /*****************************************************************
     * ORM lite specific stuff
     *****************************************************************/

    @Override
    void assignEmptyForeignCollection(LoggerSetEntry data, String fieldname);

    /**
     * Lets several creates or updates run together inside the callable. The CT value the callable
     * returns is passed straight back, and its exceptions propagate unchanged.
     */
    @Override
    <CT> CT callBatchTasks(java.util.concurrent.Callable<CT> callable) throws Exception;

    @Override
    void clearObjectCache();

    @Override
    void closeLastIterator();

    @Override
    com.j256.ormlite.dao.CloseableIterator<LoggerSetEntry> closeableIterator();

    /**
     * Commits work done on the given connection. It only matters after setAutoCommit(connection,
     * false) on a connection obtained from startThreadConnection.
     */
    @Override
    void commit(com.j256.ormlite.support.DatabaseConnection databaseConnection) throws java.sql.SQLException;

    @Override
    long countOf() throws java.sql.SQLException;

    @Override
    long countOf(com.j256.ormlite.stmt.PreparedQuery<LoggerSetEntry> preparedQuery) throws java.sql.SQLException;

    @Override
    int create(LoggerSetEntry data) throws java.sql.SQLException;

    @Override
    int create(java.util.Collection<LoggerSetEntry> datas) throws java.sql.SQLException;

    @Override
    LoggerSetEntry createIfNotExists(LoggerSetEntry data) throws java.sql.SQLException;

    @Override
    Dao.CreateOrUpdateStatus createOrUpdate(LoggerSetEntry data) throws java.sql.SQLException;

    @Override
    int delete(com.j256.ormlite.stmt.PreparedDelete<LoggerSetEntry> preparedDelete) throws java.sql.SQLException;

    @Override
    int delete(LoggerSetEntry data) throws java.sql.SQLException;

    @Override
    int delete(java.util.Collection<LoggerSetEntry> datas) throws java.sql.SQLException;

    @Override
    com.j256.ormlite.stmt.DeleteBuilder<LoggerSetEntry, Integer> deleteBuilder();

    @Override
    int deleteById(Integer id) throws java.sql.SQLException;

    /**
     * Deletes every row whose id appears in ids and returns how many were removed; ids with no row
     * are simply not counted.
     */
    @Override
    int deleteIds(java.util.Collection<Integer> ids) throws java.sql.SQLException;

    @Override
    void endThreadConnection(com.j256.ormlite.support.DatabaseConnection connection) throws java.sql.SQLException;

    @Override
    int executeRaw(String statement, String... arguments) throws java.sql.SQLException;

    @Override
    int executeRawNoArgs(String statement) throws java.sql.SQLException;

    @Override
    Integer extractId(LoggerSetEntry data) throws java.sql.SQLException;

    @Override
    com.j256.ormlite.field.FieldType findForeignFieldType(Class<?> clazz);

    @Override
    com.j256.ormlite.support.ConnectionSource getConnectionSource();

    @Override
    Class<LoggerSetEntry> getDataClass();

    @Override
    com.j256.ormlite.dao.ObjectCache getObjectCache();

    @Override
    com.j256.ormlite.dao.RawRowMapper<LoggerSetEntry> getRawRowMapper();

    @Override
    com.j256.ormlite.stmt.GenericRowMapper<LoggerSetEntry> getSelectStarRowMapper() throws java.sql.SQLException;

    @Override
    String getTableName();

    /**
     * Wraps a fresh iterator so it can be used in a for-each loop. The wrapper's close method must
     * be called afterwards, because a loop that exits early does not release the cursor.
     */
    @Override
    com.j256.ormlite.dao.CloseableWrappedIterable<LoggerSetEntry> getWrappedIterable();

    @Override
    com.j256.ormlite.dao.CloseableWrappedIterable<LoggerSetEntry> getWrappedIterable(com.j256.ormlite.stmt.PreparedQuery<LoggerSetEntry> preparedQuery);

    @Override
    boolean idExists(Integer id) throws java.sql.SQLException;

    @Override
    boolean isAutoCommit(com.j256.ormlite.support.DatabaseConnection connection) throws java.sql.SQLException;

    @Override
    boolean isTableExists() throws java.sql.SQLException;

    /**
     * True when the entity has an id field, which update, delete and refresh need in order to
     * locate a row.
     */
    @Override
    boolean isUpdatable();

    @Override
    com.j256.ormlite.dao.CloseableIterator<LoggerSetEntry> iterator();

    @Override
    com.j256.ormlite.dao.CloseableIterator<LoggerSetEntry> iterator(int resultFlags);

    @Override
    com.j256.ormlite.dao.CloseableIterator<LoggerSetEntry> iterator(com.j256.ormlite.stmt.PreparedQuery<LoggerSetEntry> preparedQuery);

    @Override
    com.j256.ormlite.dao.CloseableIterator<LoggerSetEntry> iterator(com.j256.ormlite.stmt.PreparedQuery<LoggerSetEntry> preparedQuery, int resultFlags);

    @Override
    LoggerSetEntry mapSelectStarRow(com.j256.ormlite.support.DatabaseResults results);

    @Override
    void notifyChanges();

    @Override
    String objectToString(LoggerSetEntry data);

    @Override
    boolean objectsEqual(LoggerSetEntry data1, LoggerSetEntry data2) throws java.sql.SQLException;

    @Override
    java.util.List<LoggerSetEntry> query(com.j256.ormlite.stmt.PreparedQuery<LoggerSetEntry> preparedQuery) throws java.sql.SQLException;

    @Override
    com.j256.ormlite.stmt.QueryBuilder<LoggerSetEntry, Integer> queryBuilder();

    @Override
    java.util.List<LoggerSetEntry> queryForAll() throws java.sql.SQLException;

    @Override
    java.util.List<LoggerSetEntry> queryForEq(String fieldname, Object value) throws java.sql.SQLException;

    @Override
    java.util.List<LoggerSetEntry> queryForFieldValues(java.util.Map<String, Object> fieldValues) throws java.sql.SQLException;

    /**
     * Works like queryForFieldValues, but each value is bound as a query argument instead of being
     * written into the SQL text. This avoids quoting problems with strings such as names that
     * contain apostrophes.
     */
    @Override
    java.util.List<LoggerSetEntry> queryForFieldValuesArgs(java.util.Map<String, Object> fieldValues) throws java.sql.SQLException;

    @Override
    LoggerSetEntry queryForFirst(com.j256.ormlite.stmt.PreparedQuery<LoggerSetEntry> preparedQuery) throws java.sql.SQLException;

    @Override
    LoggerSetEntry queryForId(Integer id) throws java.sql.SQLException;

    @Override
    java.util.List<LoggerSetEntry> queryForMatching(LoggerSetEntry matchObj) throws java.sql.SQLException;

    @Override
    java.util.List<LoggerSetEntry> queryForMatchingArgs(LoggerSetEntry matchObj) throws java.sql.SQLException;

    /**
     * Queries by the id extracted from data and returns the stored copy, or null if no row has
     * that id.
     */
    @Override
    LoggerSetEntry queryForSameId(LoggerSetEntry data) throws java.sql.SQLException;

    @Override
    <UO> com.j256.ormlite.dao.GenericRawResults<UO> queryRaw(String query, com.j256.ormlite.dao.DatabaseResultsMapper<UO> mapper, String... arguments) throws java.sql.SQLException;

    @Override
    <UO> com.j256.ormlite.dao.GenericRawResults<UO> queryRaw(String query, com.j256.ormlite.dao.RawRowMapper<UO> mapper, String... arguments) throws java.sql.SQLException;

    @Override
    <UO> com.j256.ormlite.dao.GenericRawResults<UO> queryRaw(String query, com.j256.ormlite.field.DataType[] columnTypes, com.j256.ormlite.dao.RawRowObjectMapper<UO> mapper, String... arguments) throws java.sql.SQLException;

    @Override
    com.j256.ormlite.dao.GenericRawResults<Object[]> queryRaw(String query, com.j256.ormlite.field.DataType[] columnTypes, String... arguments) throws java.sql.SQLException;

    /**
     * Each result row arrives as a String array in column order. The returned results hold a
     * cursor and should be closed once read.
     */
    @Override
    com.j256.ormlite.dao.GenericRawResults<String[]> queryRaw(String query, String... arguments) throws java.sql.SQLException;

    @Override
    long queryRawValue(String query, String... arguments) throws java.sql.SQLException;

    @Override
    int refresh(LoggerSetEntry data) throws java.sql.SQLException;

    @Override
    void registerObserver(Dao.DaoObserver observer);

    @Override
    void rollBack(com.j256.ormlite.support.DatabaseConnection connection) throws java.sql.SQLException;

    @Override
    void setAutoCommit(com.j256.ormlite.support.DatabaseConnection connection, boolean autoCommit) throws java.sql.SQLException;

    @Override
    void setObjectCache(com.j256.ormlite.dao.ObjectCache objectCache) throws java.sql.SQLException;

    @Override
    void setObjectCache(boolean enabled) throws java.sql.SQLException;

    @Override
    void setObjectFactory(com.j256.ormlite.table.ObjectFactory<LoggerSetEntry> objectFactory);

    /**
     * Reserves one connection for the calling thread so that later DAO calls share it; pair each
     * call with endThreadConnection.
     */
    @Override
    com.j256.ormlite.support.DatabaseConnection startThreadConnection() throws java.sql.SQLException;

    @Override
    void unregisterObserver(Dao.DaoObserver observer);

    @Override
    int update(com.j256.ormlite.stmt.PreparedUpdate<LoggerSetEntry> preparedUpdate) throws java.sql.SQLException;

    @Override
    int update(LoggerSetEntry data) throws java.sql.SQLException;

    @Override
    com.j256.ormlite.stmt.UpdateBuilder<LoggerSetEntry, Integer> updateBuilder();

    @Override
    int updateId(LoggerSetEntry data, Integer newId) throws java.sql.SQLException;

    /**
     * Runs a raw UPDATE, INSERT or DELETE with ? arguments bound in order and returns the number
     * of rows changed.
     */
    @Override
    int updateRaw(String statement, String... arguments) throws java.sql.SQLException;

}
