/*
 * Declares data access for MeasurementHistogram rows keyed by an Integer id, adding a finder that
 * takes a deployment id together with a java.util.Date. The rest restates ORMLite's Dao with the
 * entity type fixed, so callers reach both through one type. No state is held; the implementing
 * class runs every query.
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

import eu.alvavan.common.android.model.db.MeasurementHistogram;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The date finder declares no checked exception, so its implementation must absorb SQLException
 * itself. It returns a single histogram, so it cannot report more than one match for a deployment
 * and date.
 */
public interface MeasurementHistogramDao extends Dao<MeasurementHistogram, Integer> {
    /*****************************************************************
     * Query methods
     *****************************************************************/

    MeasurementHistogram findMeasurementHistogramForLoggerDeploymentAndDate(int deploymentId, Date date);

    /*****************************************************************
     * ORM lite specific stuff
     *****************************************************************/

    @Override
    void assignEmptyForeignCollection(MeasurementHistogram data, String fieldname);

    @Override
    <CT> CT callBatchTasks(Callable<CT> callable) throws Exception;

    @Override
    void clearObjectCache();

    @Override
    void closeLastIterator();

    @Override
    CloseableIterator<MeasurementHistogram> closeableIterator();

    @Override
    void commit(DatabaseConnection databaseConnection) throws SQLException;

    @Override
    long countOf() throws SQLException;

    @Override
    long countOf(PreparedQuery<MeasurementHistogram> preparedQuery) throws SQLException;

    /**
     * Inserts data and returns the number of rows created. When the id is generated by the
     * database, it is written back into data after the insert.
     */
    @Override
    int create(MeasurementHistogram data) throws SQLException;

    @Override
    int create(Collection<MeasurementHistogram> datas) throws SQLException;

    /**
     * Checks for a stored row with data's id first and returns that row if one exists. Only when
     * no row exists is data inserted and returned.
     */
    @Override
    MeasurementHistogram createIfNotExists(MeasurementHistogram data) throws SQLException;

    @Override
    Dao.CreateOrUpdateStatus createOrUpdate(MeasurementHistogram data) throws SQLException;

    /**
     * Deletes whatever the prepared statement matches; build it with deleteBuilder() and
     * prepare(). A builder with no where clause deletes every row.
     */
    @Override
    int delete(PreparedDelete<MeasurementHistogram> preparedDelete) throws SQLException;

    @Override
    int delete(MeasurementHistogram data) throws SQLException;

    @Override
    int delete(Collection<MeasurementHistogram> datas) throws SQLException;

    @Override
    DeleteBuilder<MeasurementHistogram, Integer> deleteBuilder();

    @Override
    int deleteById(Integer id) throws SQLException;

    @Override
    int deleteIds(Collection<Integer> ids) throws SQLException;

    /**
     * Releases the connection that startThreadConnection reserved; pass back exactly that
     * connection.
     */
    @Override
    void endThreadConnection(DatabaseConnection connection) throws SQLException;

    @Override
    int executeRaw(String statement, String... arguments) throws SQLException;

    @Override
    int executeRawNoArgs(String statement) throws SQLException;

    @Override
    Integer extractId(MeasurementHistogram data) throws SQLException;

    @Override
    FieldType findForeignFieldType(Class<?> clazz);

    @Override
    ConnectionSource getConnectionSource();

    @Override
    Class<MeasurementHistogram> getDataClass();

    @Override
    ObjectCache getObjectCache();

    @Override
    RawRowMapper<MeasurementHistogram> getRawRowMapper();

    @Override
    GenericRowMapper<MeasurementHistogram> getSelectStarRowMapper() throws SQLException;

    @Override
    String getTableName();

    @Override
    CloseableWrappedIterable<MeasurementHistogram> getWrappedIterable();

    /**
     * Iterates only the rows the prepared query selects. The wrapper must be closed after use to
     * free the cursor.
     */
    @Override
    CloseableWrappedIterable<MeasurementHistogram> getWrappedIterable(PreparedQuery<MeasurementHistogram> preparedQuery);

    @Override
    boolean idExists(Integer id) throws SQLException;

    @Override
    boolean isAutoCommit(DatabaseConnection connection) throws SQLException;

    @Override
    boolean isTableExists() throws SQLException;

    @Override
    boolean isUpdatable();

    @Override
    CloseableIterator<MeasurementHistogram> iterator();

    @Override
    CloseableIterator<MeasurementHistogram> iterator(int resultFlags);

    @Override
    CloseableIterator<MeasurementHistogram> iterator(PreparedQuery<MeasurementHistogram> preparedQuery);

    @Override
    CloseableIterator<MeasurementHistogram> iterator(PreparedQuery<MeasurementHistogram> preparedQuery, int resultFlags);

    @Override
    MeasurementHistogram mapSelectStarRow(DatabaseResults results);

    /**
     * Calls onChange on each registered DaoObserver so listeners can refresh after changes.
     */
    @Override
    void notifyChanges();

    @Override
    String objectToString(MeasurementHistogram data);

    @Override
    boolean objectsEqual(MeasurementHistogram data1, MeasurementHistogram data2) throws SQLException;

    @Override
    List<MeasurementHistogram> query(PreparedQuery<MeasurementHistogram> preparedQuery) throws SQLException;

    @Override
    QueryBuilder<MeasurementHistogram, Integer> queryBuilder();

    @Override
    List<MeasurementHistogram> queryForAll() throws SQLException;

    @Override
    List<MeasurementHistogram> queryForEq(String fieldname, Object value) throws SQLException;

    @Override
    List<MeasurementHistogram> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException;

    @Override
    List<MeasurementHistogram> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException;

    @Override
    MeasurementHistogram queryForFirst(PreparedQuery<MeasurementHistogram> preparedQuery) throws SQLException;

    @Override
    MeasurementHistogram queryForId(Integer id) throws SQLException;

    @Override
    List<MeasurementHistogram> queryForMatching(MeasurementHistogram matchObj) throws SQLException;

    /**
     * Fields set on matchObj become equality tests combined with AND and bound as query arguments.
     */
    @Override
    List<MeasurementHistogram> queryForMatchingArgs(MeasurementHistogram matchObj) throws SQLException;

    @Override
    MeasurementHistogram queryForSameId(MeasurementHistogram data) throws SQLException;

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, DatabaseResultsMapper<UO> mapper, String... arguments) throws SQLException;

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, RawRowMapper<UO> mapper, String... arguments) throws SQLException;

    @Override
    <UO> GenericRawResults<UO> queryRaw(String query, DataType[] columnTypes, RawRowObjectMapper<UO> mapper, String... arguments) throws SQLException;

    @Override
    GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments) throws SQLException;

    /**
     * Returns each row as strings in column order, with ? placeholders bound from arguments. Close
     * the results when done.
     */
    @Override
    GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException;

    @Override
    long queryRawValue(String query, String... arguments) throws SQLException;

    /**
     * Overwrites data's fields with the stored values for its id and returns the number of rows
     * found, 1 when the row exists.
     */
    @Override
    int refresh(MeasurementHistogram data) throws SQLException;

    @Override
    void registerObserver(DaoObserver observer);

    /**
     * Undoes uncommitted work on the connection; it only has an effect after
     * setAutoCommit(connection, false).
     */
    @Override
    void rollBack(DatabaseConnection connection) throws SQLException;

    @Override
    void setAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException;

    @Override
    void setObjectCache(ObjectCache objectCache) throws SQLException;

    @Override
    void setObjectCache(boolean enabled) throws SQLException;

    @Override
    void setObjectFactory(ObjectFactory<MeasurementHistogram> objectFactory);

    @Override
    DatabaseConnection startThreadConnection() throws SQLException;

    @Override
    void unregisterObserver(DaoObserver observer);

    /**
     * Runs a prepared bulk update built with updateBuilder() and returns the number of rows
     * changed.
     */
    @Override
    int update(PreparedUpdate<MeasurementHistogram> preparedUpdate) throws SQLException;

    @Override
    int update(MeasurementHistogram data) throws SQLException;

    @Override
    UpdateBuilder<MeasurementHistogram, Integer> updateBuilder();

    /**
     * Moves data's row, found through data's current id, to the key newId and returns the number
     * of rows changed.
     */
    @Override
    int updateId(MeasurementHistogram data, Integer newId) throws SQLException;

    /**
     * Executes a raw modifying statement with bound arguments and returns the affected row count.
     */
    @Override
    int updateRaw(String statement, String... arguments) throws SQLException;

}
