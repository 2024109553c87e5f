/*
 * Declares data access for MeasurementEventEntry rows keyed by an Integer id. Two finders go in
 * opposite directions: a measurement id yields one Event, while an event id yields a list of
 * entries. The remaining methods restate ORMLite's Dao with the entity type bound. Nothing is held
 * here, and an implementation performs each query.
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

import eu.alvavan.common.android.model.db.Event;
import eu.alvavan.common.android.model.db.MeasurementEventEntry;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The first finder returns an Event, a different entity from the rows this DAO manages. Neither
 * finder declares SQLException, so database failures must be handled inside the implementation.
 */
public interface MeasurementEventEntryDao extends Dao<MeasurementEventEntry, Integer> {
    /*****************************************************************
     * Query methods
     *****************************************************************/

    public Event findEventForMeasurement(int measurementId);

    public List<MeasurementEventEntry> findMeasurementEntriesForEvent(int eventId);

    /*****************************************************************
     * ORM lite specific stuff
     *****************************************************************/

    @Override
    void assignEmptyForeignCollection(MeasurementEventEntry data, String fieldname);

    /**
     * Returns what the callable returns. SQL work done inside the callable is grouped as one batch
     * by the DAO, and any exception from the callable reaches the caller.
     */
    @Override
    <CT> CT callBatchTasks(Callable<CT> callable) throws Exception;

    @Override
    void clearObjectCache();

    @Override
    void closeLastIterator();

    @Override
    CloseableIterator<MeasurementEventEntry> closeableIterator();

    @Override
    void commit(DatabaseConnection databaseConnection) throws SQLException;

    @Override
    long countOf() throws SQLException;

    @Override
    long countOf(PreparedQuery<MeasurementEventEntry> preparedQuery) throws SQLException;

    @Override
    int create(MeasurementEventEntry data) throws SQLException;

    @Override
    int create(Collection<MeasurementEventEntry> datas) throws SQLException;

    @Override
    MeasurementEventEntry createIfNotExists(MeasurementEventEntry data) throws SQLException;

    @Override
    Dao.CreateOrUpdateStatus createOrUpdate(MeasurementEventEntry data) throws SQLException;

    @Override
    int delete(PreparedDelete<MeasurementEventEntry> preparedDelete) throws SQLException;

    @Override
    int delete(MeasurementEventEntry data) throws SQLException;

    /**
     * Deletes the rows matching each element's id and returns the number removed; elements without
     * a stored row add nothing to the count.
     */
    @Override
    int delete(Collection<MeasurementEventEntry> datas) throws SQLException;

    @Override
    DeleteBuilder<MeasurementEventEntry, Integer> deleteBuilder();

    @Override
    int deleteById(Integer id) throws SQLException;

    @Override
    int deleteIds(Collection<Integer> ids) throws SQLException;

    @Override
    void endThreadConnection(DatabaseConnection connection) throws SQLException;

    @Override
    int executeRaw(String statement, String... arguments) throws SQLException;

    /**
     * Executes statement as written, with no argument binding, for SQL without ? placeholders such
     * as schema changes. It returns the affected row count.
     */
    @Override
    int executeRawNoArgs(String statement) throws SQLException;

    @Override
    Integer extractId(MeasurementEventEntry data) throws SQLException;

    /**
     * Returns the field of this entity that refers to the given class as a foreign object, or null
     * when there is none.
     */
    @Override
    FieldType findForeignFieldType(Class<?> clazz);

    @Override
    ConnectionSource getConnectionSource();

    @Override
    Class<MeasurementEventEntry> getDataClass();

    @Override
    ObjectCache getObjectCache();

    @Override
    RawRowMapper<MeasurementEventEntry> getRawRowMapper();

    @Override
    GenericRowMapper<MeasurementEventEntry> getSelectStarRowMapper() throws SQLException;

    @Override
    String getTableName();

    @Override
    CloseableWrappedIterable<MeasurementEventEntry> getWrappedIterable();

    /**
     * Wraps an iterator over the prepared query's results for for-each use. Call close on the
     * returned object afterwards so the cursor is released.
     */
    @Override
    CloseableWrappedIterable<MeasurementEventEntry> getWrappedIterable(PreparedQuery<MeasurementEventEntry> preparedQuery);

    @Override
    boolean idExists(Integer id) throws SQLException;

    @Override
    boolean isAutoCommit(DatabaseConnection connection) throws SQLException;

    @Override
    boolean isTableExists() throws SQLException;

    @Override
    boolean isUpdatable();

    @Override
    CloseableIterator<MeasurementEventEntry> iterator();

    @Override
    CloseableIterator<MeasurementEventEntry> iterator(int resultFlags);

    @Override
    CloseableIterator<MeasurementEventEntry> iterator(PreparedQuery<MeasurementEventEntry> preparedQuery);

    @Override
    CloseableIterator<MeasurementEventEntry> iterator(PreparedQuery<MeasurementEventEntry> preparedQuery, int resultFlags);

    /**
     * Builds one entry from the current row of results, which must come from a SELECT * on this
     * table so the columns line up.
     */
    @Override
    MeasurementEventEntry mapSelectStarRow(DatabaseResults results);

    @Override
    void notifyChanges();

    @Override
    String objectToString(MeasurementEventEntry data);

    @Override
    boolean objectsEqual(MeasurementEventEntry data1, MeasurementEventEntry data2) throws SQLException;

    @Override
    List<MeasurementEventEntry> query(PreparedQuery<MeasurementEventEntry> preparedQuery) throws SQLException;

    /**
     * Starts a fresh builder for a custom select. Finish it with prepare() and pass the result to
     * query, queryForFirst, iterator or countOf.
     */
    @Override
    QueryBuilder<MeasurementEventEntry, Integer> queryBuilder();

    @Override
    List<MeasurementEventEntry> queryForAll() throws SQLException;

    /**
     * Selects rows whose column named fieldname equals value. When the two differ, fieldname is
     * the column name, not the Java field name.
     */
    @Override
    List<MeasurementEventEntry> queryForEq(String fieldname, Object value) throws SQLException;

    @Override
    List<MeasurementEventEntry> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException;

    @Override
    List<MeasurementEventEntry> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException;

    @Override
    MeasurementEventEntry queryForFirst(PreparedQuery<MeasurementEventEntry> preparedQuery) throws SQLException;

    @Override
    MeasurementEventEntry queryForId(Integer id) throws SQLException;

    @Override
    List<MeasurementEventEntry> queryForMatching(MeasurementEventEntry matchObj) throws SQLException;

    /**
     * Uses each field of matchObj that is set as an equality test, binding the values as arguments
     * instead of embedding them in the SQL text.
     */
    @Override
    List<MeasurementEventEntry> queryForMatchingArgs(MeasurementEventEntry matchObj) throws SQLException;

    @Override
    MeasurementEventEntry queryForSameId(MeasurementEventEntry data) throws SQLException;

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, DatabaseResultsMapper<UO> mapper, String... arguments) throws SQLException;

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, RawRowMapper<UO> mapper, String... arguments) throws SQLException;

    /**
     * Converts each raw column with the DataType at the same index of columnTypes, then passes the
     * converted row to mapper. The array must therefore list one type per selected column.
     */
    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, DataType[] columnTypes, RawRowObjectMapper<UO> mapper, String... arguments) throws SQLException;

    @Override
    GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments) throws SQLException;

    @Override
    GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException;

    @Override
    long queryRawValue(String query, String... arguments) throws SQLException;

    @Override
    int refresh(MeasurementEventEntry data) throws SQLException;

    /**
     * DaoObserver needs no import because this interface inherits the nested types of Dao. The
     * observer's onChange runs whenever notifyChanges is called.
     */
    @Override
    void registerObserver(DaoObserver observer);

    @Override
    void rollBack(DatabaseConnection connection) throws SQLException;

    @Override
    void setAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException;

    @Override
    void setObjectCache(ObjectCache objectCache) throws SQLException;

    @Override
    void setObjectCache(boolean enabled) throws SQLException;

    @Override
    void setObjectFactory(ObjectFactory<MeasurementEventEntry> objectFactory);

    @Override
    DatabaseConnection startThreadConnection() throws SQLException;

    @Override
    void unregisterObserver(DaoObserver observer);

    @Override
    int update(PreparedUpdate<MeasurementEventEntry> preparedUpdate) throws SQLException;

    /**
     * Writes every column of data to the row with data's id and returns the number of rows
     * updated, which is 0 when that id is absent.
     */
    @Override
    int update(MeasurementEventEntry data) throws SQLException;

    @Override
    UpdateBuilder<MeasurementEventEntry, Integer> updateBuilder();

    @Override
    int updateId(MeasurementEventEntry data, Integer newId) throws SQLException;

    @Override
    int updateRaw(String statement, String... arguments) throws SQLException;

}
