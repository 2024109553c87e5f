/*
 * Declares the data-access contract for CorrelationCoherenceSpectrum rows keyed by Integer ids,
 * and adds one lookup by correlation id to ORMLite's generic Dao. Every inherited Dao method is
 * restated with @Override, many with raw return types such as List, CloseableIterator and
 * QueryBuilder, so callers that go through this interface get unchecked results and cast elements
 * themselves. Apart from callBatchTasks, none of these declarations lists a checked exception.
 * Callers therefore need not catch SQLException, and any implementation has to report database
 * errors as unchecked exceptions.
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

import eu.alvavan.common.android.model.db.CorrelationCoherenceSpectrum;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public interface CorrelationCoherenceSpectrumDao extends Dao<CorrelationCoherenceSpectrum, Integer> {

    /**
     * This is the only method not inherited from Dao. It takes a primitive int, so no null id can
     * be passed, and its return type holds one spectrum rather than a list.
     */
    CorrelationCoherenceSpectrum findCorrelationCoherenceSpectrumForCorrelation(int correlationsId);

    @Override
    void assignEmptyForeignCollection(CorrelationCoherenceSpectrum o, String s);

    @Override
    <CT> CT callBatchTasks(Callable<CT> callable) throws Exception;

    @Override
    void clearObjectCache();

    @Override
    void closeLastIterator();

    /**
     * Walks the whole table through an open database cursor, which stays held until the iterator
     * is closed or fully read; closeLastIterator releases the most recent one.
     */
    @Override
    CloseableIterator closeableIterator();

    @Override
    void commit(DatabaseConnection databaseConnection);

    @Override
    long countOf();

    @Override
    long countOf(PreparedQuery<CorrelationCoherenceSpectrum> preparedQuery);

    /**
     * Returns the number of rows inserted, 1 for a single object. When the id field is generated,
     * the new id is written back into the passed object.
     */
    @Override
    int create(CorrelationCoherenceSpectrum correlationCoherenceSpectrum);

    @Override
    int create(Collection<CorrelationCoherenceSpectrum> collection);

    /**
     * Checks the object's id first and returns the stored row if one exists; otherwise it inserts
     * the argument and returns it. A null id always leads to an insert.
     */
    @Override
    CorrelationCoherenceSpectrum createIfNotExists(CorrelationCoherenceSpectrum o);

    /**
     * The returned status tells whether a row was created or updated and how many rows changed.
     */
    @Override
    CreateOrUpdateStatus createOrUpdate(CorrelationCoherenceSpectrum o);

    @Override
    int delete(PreparedDelete<CorrelationCoherenceSpectrum> preparedDelete);

    @Override
    int delete(CorrelationCoherenceSpectrum o);

    @Override
    int delete(Collection<CorrelationCoherenceSpectrum> collection);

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

    @Override
    int executeRawNoArgs(String s);

    @Override
    Integer extractId(CorrelationCoherenceSpectrum o);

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
    CloseableWrappedIterable getWrappedIterable(PreparedQuery<CorrelationCoherenceSpectrum> preparedQuery);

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
    CloseableIterator iterator(PreparedQuery<CorrelationCoherenceSpectrum> preparedQuery);

    @Override
    CloseableIterator iterator(PreparedQuery<CorrelationCoherenceSpectrum> preparedQuery, int i);

    @Override
    CorrelationCoherenceSpectrum mapSelectStarRow(DatabaseResults databaseResults);

    @Override
    void notifyChanges();

    @Override
    String objectToString(CorrelationCoherenceSpectrum o);

    @Override
    boolean objectsEqual(CorrelationCoherenceSpectrum o, CorrelationCoherenceSpectrum o2);

    @Override
    List query(PreparedQuery<CorrelationCoherenceSpectrum> preparedQuery);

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

    /**
     * Yields null when the prepared query matches no row, and only the first row when it matches
     * several.
     */
    @Override
    CorrelationCoherenceSpectrum queryForFirst(PreparedQuery<CorrelationCoherenceSpectrum> preparedQuery);

    /**
     * Yields null when no row has this id.
     */
    @Override
    CorrelationCoherenceSpectrum queryForId(Integer o);

    @Override
    List queryForMatching(CorrelationCoherenceSpectrum o);

    @Override
    List queryForMatchingArgs(CorrelationCoherenceSpectrum o);

    @Override
    CorrelationCoherenceSpectrum queryForSameId(CorrelationCoherenceSpectrum o);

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

    /**
     * Returns the first column of the first result row as a long; for example, a SELECT COUNT(*)
     * that counts 7 rows returns 7.
     */
    @Override
    long queryRawValue(String s, String... strings);

    @Override
    int refresh(CorrelationCoherenceSpectrum o);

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
    void setObjectFactory(ObjectFactory<CorrelationCoherenceSpectrum> objectFactory);

    /**
     * Must be paired with endThreadConnection on the same connection, usually in a finally block;
     * setAutoCommit, commit and rollBack act on that connection between the two calls.
     */
    @Override
    DatabaseConnection startThreadConnection();

    @Override
    void unregisterObserver(DaoObserver daoObserver);

    @Override
    int update(PreparedUpdate<CorrelationCoherenceSpectrum> preparedUpdate);

    @Override
    int update(CorrelationCoherenceSpectrum o);

    @Override
    UpdateBuilder updateBuilder();

    /**
     * Rewrites the stored row's id from the object's current id to the new value and returns the
     * rows updated, which is 0 when the old id is absent.
     */
    @Override
    int updateId(CorrelationCoherenceSpectrum o, Integer o1);

    @Override
    int updateRaw(String s, String... strings);
}
