/*
 * Declares the data-access contract for CorrelationCurve rows keyed by Integer ids, with one extra
 * lookup by correlation id alongside ORMLite's Dao methods. The inherited methods are restated
 * with @Override. Where a restatement uses a raw type, such as List from queryForAll or
 * UpdateBuilder from updateBuilder, results reach callers unchecked. Only callBatchTasks keeps a
 * throws clause, so every other call through this type compiles without catching SQLException.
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

import eu.alvavan.common.android.model.db.CorrelationCurve;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public interface CorrelationCurveDao extends Dao<CorrelationCurve, Integer> {

    /**
     * Takes the correlation id as a primitive int, so null cannot be passed, and returns a single
     * CorrelationCurve rather than a list.
     */
    CorrelationCurve findCorrelationCurveForCorrelation(int correlationsId);

    @Override
    void assignEmptyForeignCollection(CorrelationCurve o, String s);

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

    @Override
    long countOf(PreparedQuery<CorrelationCurve> preparedQuery);

    @Override
    int create(CorrelationCurve correlationCurve);

    @Override
    int create(Collection<CorrelationCurve> collection);

    @Override
    CorrelationCurve createIfNotExists(CorrelationCurve o);

    @Override
    CreateOrUpdateStatus createOrUpdate(CorrelationCurve o);

    @Override
    int delete(PreparedDelete<CorrelationCurve> preparedDelete);

    /**
     * Deletes by the object's id and returns the number of rows removed, which is 0 if no row had
     * that id.
     */
    @Override
    int delete(CorrelationCurve o);

    @Override
    int delete(Collection<CorrelationCurve> collection);

    @Override
    DeleteBuilder deleteBuilder();

    @Override
    int deleteById(Integer o);

    @Override
    int deleteIds(Collection<Integer> collection);

    @Override
    void endThreadConnection(DatabaseConnection databaseConnection);

    @Override
    int executeRaw(String s, String... strings);

    /**
     * Runs a statement that takes no bound arguments and returns the number of rows it affected.
     */
    @Override
    int executeRawNoArgs(String s);

    @Override
    Integer extractId(CorrelationCurve o);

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
    CloseableWrappedIterable getWrappedIterable(PreparedQuery<CorrelationCurve> preparedQuery);

    /**
     * True only when a row with this id is stored; unlike queryForId, it does not hand back the
     * row itself.
     */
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

    /**
     * The int argument is passed on as ORMLite result flags for the underlying cursor.
     */
    @Override
    CloseableIterator iterator(int i);

    @Override
    CloseableIterator iterator(PreparedQuery<CorrelationCurve> preparedQuery);

    @Override
    CloseableIterator iterator(PreparedQuery<CorrelationCurve> preparedQuery, int i);

    @Override
    CorrelationCurve mapSelectStarRow(DatabaseResults databaseResults);

    @Override
    void notifyChanges();

    @Override
    String objectToString(CorrelationCurve o);

    @Override
    boolean objectsEqual(CorrelationCurve o, CorrelationCurve o2);

    @Override
    List query(PreparedQuery<CorrelationCurve> preparedQuery);

    @Override
    QueryBuilder queryBuilder();

    @Override
    List queryForAll();

    @Override
    List queryForEq(String s, Object o);

    @Override
    List queryForFieldValues(Map<String, Object> map);

    @Override
    List queryForFieldValuesArgs(Map<String, Object> map);

    @Override
    CorrelationCurve queryForFirst(PreparedQuery<CorrelationCurve> preparedQuery);

    /**
     * Yields null when no row has this id. With the object cache on, repeated calls for one id can
     * return the same instance.
     */
    @Override
    CorrelationCurve queryForId(Integer o);

    /**
     * Matches on the argument's fields that are not at their default values, so an object with
     * only one field set filters by that field alone; the Args variant binds the values as
     * arguments instead of inlining them.
     */
    @Override
    List queryForMatching(CorrelationCurve o);

    @Override
    List queryForMatchingArgs(CorrelationCurve o);

    @Override
    CorrelationCurve queryForSameId(CorrelationCurve o);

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

    /**
     * Reloads the object's fields from the row with its id and returns the rows found: 1 on
     * success and 0 when the row is gone.
     */
    @Override
    int refresh(CorrelationCurve o);

    @Override
    void registerObserver(DaoObserver daoObserver);

    @Override
    void rollBack(DatabaseConnection databaseConnection);

    @Override
    void setAutoCommit(DatabaseConnection databaseConnection, boolean b);

    /**
     * Passing true turns on ORMLite's default object cache for this Dao, and passing false turns
     * it off.
     */
    @Override
    void setObjectCache(boolean b);

    @Override
    void setObjectCache(ObjectCache objectCache);

    @Override
    void setObjectFactory(ObjectFactory<CorrelationCurve> objectFactory);

    /**
     * Each connection started here is to be returned with endThreadConnection; commit, rollBack
     * and setAutoCommit apply to it while it is held.
     */
    @Override
    DatabaseConnection startThreadConnection();

    @Override
    void unregisterObserver(DaoObserver daoObserver);

    @Override
    int update(PreparedUpdate<CorrelationCurve> preparedUpdate);

    /**
     * Writes all fields of the object to the row with its id and returns the rows updated; 0 means
     * there is no such row.
     */
    @Override
    int update(CorrelationCurve o);

    @Override
    UpdateBuilder updateBuilder();

    @Override
    int updateId(CorrelationCurve o, Integer o1);

    @Override
    int updateRaw(String s, String... strings);
}
