/*
 * Declares the data-access contract for Correlation rows keyed by Integer ids, and adds ten
 * finders to ORMLite's generic Dao methods. Two finders return a single Correlation and eight
 * return a typed List<Correlation>. The restated Dao queries such as queryForAll and queryForEq
 * return a raw List, so only the finders give callers element types without casts. Filters are
 * passed as primitive int ids and java.util.Date values, and of the restated methods only
 * callBatchTasks declares a checked exception.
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

import eu.alvavan.common.android.model.db.Correlation;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public interface CorrelationDao extends Dao<Correlation, Integer> {

    /**
     * Combines two separate deployment ids with a date and returns one Correlation, not a list.
     */
    Correlation findCorrelationForLoggerDeploymentsAndDate(int firstLoggerDeploymentId, int secondLoggerDeploymentId,
                                                           Date date);

    /**
     * Returns a single Correlation, unlike findCorrelationsForAreaAndDate, which takes the same
     * parameter types and returns a list.
     */
    Correlation findCorrelationWithMaxQuality(int areaId, Date date);

    /**
     * The area and project finders come in matching sets of three: id only, id plus one date, and
     * id plus a start and an end date.
     */
    List<Correlation> findCorrelationsForArea(int areaId);

    List<Correlation> findCorrelationsForAreaAndDate(int areaId, Date date);

    /**
     * Both bounds are java.util.Date objects, so the caller supplies points in time rather than
     * calendar days.
     */
    List<Correlation> findCorrelationsForAreaInTimeSlot(int areaId, Date start, Date end);

    List<Correlation> findCorrelationsForLoggerConnection(int loggerConnectionId);

    List<Correlation> findCorrelationsForProject(int projectId);

    List<Correlation> findCorrelationsForProjectAndDate(int projectId, Date date);

    List<Correlation> findCorrelationsForProjectInTimeSlot(int projectId, Date start, Date end);

    List<Correlation> findCorrelationsWithOutMetaInfo();

    @Override
    void assignEmptyForeignCollection(Correlation o, String s);

    /**
     * Runs the callable as one ORMLite batch and returns its result. Its throws Exception clause
     * is the only checked exception declared in this interface, so the task's own exceptions pass
     * through to the caller.
     */
    @Override
    <CT> CT callBatchTasks(Callable<CT> callable) throws Exception;

    @Override
    void clearObjectCache();

    @Override
    void closeLastIterator();

    @Override
    CloseableIterator closeableIterator();

    @Override
    void commit(DatabaseConnection databaseConnection);

    @Override
    long countOf();

    /**
     * Counts only the rows the prepared query selects; the query must be built for counting, for
     * example with setCountOf(true) on the QueryBuilder.
     */
    @Override
    long countOf(PreparedQuery<Correlation> preparedQuery);

    @Override
    int create(Correlation correlation);

    @Override
    int create(Collection<Correlation> collection);

    @Override
    Correlation createIfNotExists(Correlation o);

    /**
     * The status reports whether the row was created or updated; an object with a null id is
     * always created.
     */
    @Override
    CreateOrUpdateStatus createOrUpdate(Correlation o);

    @Override
    int delete(PreparedDelete<Correlation> preparedDelete);

    @Override
    int delete(Correlation o);

    /**
     * Deletes each object by its id and returns the total rows removed, so objects already gone
     * add nothing to the count.
     */
    @Override
    int delete(Collection<Correlation> collection);

    @Override
    DeleteBuilder deleteBuilder();

    @Override
    int deleteById(Integer o);

    /**
     * Deletes all rows whose ids are in the collection and returns how many were removed; ids that
     * match no row add nothing.
     */
    @Override
    int deleteIds(Collection<Integer> collection);

    @Override
    void endThreadConnection(DatabaseConnection databaseConnection);

    @Override
    int executeRaw(String s, String... strings);

    @Override
    int executeRawNoArgs(String s);

    @Override
    Integer extractId(Correlation o);

    @Override
    FieldType findForeignFieldType(Class<?> class1);

    @Override
    ConnectionSource getConnectionSource();

    @Override
    Class getDataClass();

    @Override
    <FT> ForeignCollection<FT> getEmptyForeignCollection(String s);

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
    CloseableWrappedIterable getWrappedIterable(PreparedQuery<Correlation> preparedQuery);

    @Override
    boolean idExists(Integer o);

    @Override
    boolean isAutoCommit(DatabaseConnection databaseConnection);

    @Override
    boolean isTableExists();

    @Override
    boolean isUpdatable();

    @Override
    CloseableIterator iterator();

    @Override
    CloseableIterator iterator(int i);

    @Override
    CloseableIterator iterator(PreparedQuery<Correlation> preparedQuery);

    @Override
    CloseableIterator iterator(PreparedQuery<Correlation> preparedQuery, int i);

    @Override
    Correlation mapSelectStarRow(DatabaseResults databaseResults);

    /**
     * Calls onChange on each DaoObserver added through registerObserver; observers stay registered
     * until unregisterObserver removes them.
     */
    @Override
    void notifyChanges();

    @Override
    String objectToString(Correlation o);

    @Override
    boolean objectsEqual(Correlation o, Correlation o2);

    @Override
    List query(PreparedQuery<Correlation> preparedQuery);

    @Override
    QueryBuilder queryBuilder();

    /**
     * Loads every row into memory at once; the raw List holds Correlation objects that callers
     * cast.
     */
    @Override
    List queryForAll();

    @Override
    List queryForEq(String s, Object o);

    @Override
    List queryForFieldValues(Map<String, Object> map);

    @Override
    List queryForFieldValuesArgs(Map<String, Object> map);

    @Override
    Correlation queryForFirst(PreparedQuery<Correlation> preparedQuery);

    @Override
    Correlation queryForId(Integer o);

    @Override
    List queryForMatching(Correlation o);

    @Override
    List queryForMatchingArgs(Correlation o);

    /**
     * Looks up the row with the same id as the argument and returns a new object for it, or null
     * if there is no such row.
     */
    @Override
    Correlation queryForSameId(Correlation o);

    @Override
    GenericRawResults<Object[]> queryRaw(String s, DataType[] dataTypes, String... strings);

    @Override
    <UO> GenericRawResults<UO> queryRaw(String s, RawRowMapper<UO> rawRowMapper, String... strings);

    @Override
    GenericRawResults<String[]> queryRaw(String s, String... strings);

    @Override
    <UO> GenericRawResults<UO> queryRaw(String s, DataType[] dataTypes, RawRowObjectMapper<UO> rawRowObjectMapper, String... strings);

    @Override
    <UO> GenericRawResults<UO> queryRaw(String s, DatabaseResultsMapper<UO> databaseResultsMapper, String... strings);

    @Override
    long queryRawValue(String s, String... strings);

    @Override
    int refresh(Correlation o);

    @Override
    void registerObserver(DaoObserver daoObserver);

    @Override
    void rollBack(DatabaseConnection databaseConnection);

    @Override
    void setAutoCommit(DatabaseConnection databaseConnection, boolean b);

    @Override
    void setObjectCache(boolean b);

    @Override
    void setObjectCache(ObjectCache objectCache);

    @Override
    void setObjectFactory(ObjectFactory<Correlation> objectFactory);

    @Override
    DatabaseConnection startThreadConnection();

    @Override
    void unregisterObserver(DaoObserver daoObserver);

    @Override
    int update(PreparedUpdate<Correlation> preparedUpdate);

    @Override
    int update(Correlation o);

    @Override
    UpdateBuilder updateBuilder();

    /**
     * Moves the stored row from the object's current id to the new id and returns the number of
     * rows updated.
     */
    @Override
    int updateId(Correlation o, Integer o1);

    /**
     * Runs a raw INSERT, UPDATE or DELETE with the string arguments bound to ? placeholders and
     * returns the number of affected rows.
     */
    @Override
    int updateRaw(String s, String... strings);
}
