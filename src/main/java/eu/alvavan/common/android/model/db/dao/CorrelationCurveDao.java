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

/**
 * Extends the raw Dao, so entities go in and out as Object and every result has to be cast to
 * CorrelationCurve by hand.
 */
public interface CorrelationCurveDao extends Dao {

    /**
     * The search uses the owning correlation's int id and yields one curve, so a correlation is
     * treated as having a single curve.
     */
    CorrelationCurve findCorrelationCurveForCorrelation(int correlationsId);

    @Override
    void assignEmptyForeignCollection(Object o, String s);

    /**
     * Exceptions from the Callable propagate, but checked ones cannot be declared here because
     * none of these methods has a throws clause.
     */
    @Override
    Object callBatchTasks(Callable callable);

    @Override
    void clearObjectCache();

    /**
     * Closes only the iterator created most recently on this Dao. Earlier open iterators are not
     * affected.
     */
    @Override
    void closeLastIterator();

    @Override
    CloseableIterator closeableIterator();

    @Override
    void commit(DatabaseConnection databaseConnection);

    @Override
    long countOf();

    @Override
    long countOf(PreparedQuery preparedQuery);

    /**
     * Typed Object through the raw supertype, so passing a non-curve compiles and fails only at
     * runtime.
     */
    @Override
    int create(Object correlationCurve);

    @Override
    int create(Collection collection);

    @Override
    Object createIfNotExists(Object o);

    /**
     * The returned status tells whether a row was inserted or an existing one updated, and how
     * many rows changed.
     */
    @Override
    CreateOrUpdateStatus createOrUpdate(Object o);

    @Override
    int delete(PreparedDelete preparedDelete);

    @Override
    int delete(Object o);

    @Override
    int delete(Collection collection);

    @Override
    DeleteBuilder deleteBuilder();

    @Override
    int deleteById(Object o);

    @Override
    int deleteIds(Collection collection);

    /**
     * Ends the connection from startThreadConnection. Every start needs a matching end.
     */
    @Override
    void endThreadConnection(DatabaseConnection databaseConnection);

    @Override
    int executeRaw(String s, String... strings);

    @Override
    int executeRawNoArgs(String s);

    @Override
    Object extractId(Object o);

    @Override
    FieldType findForeignFieldType(Class class1);

    @Override
    ConnectionSource getConnectionSource();

    @Override
    Class getDataClass();

    @Override
    ForeignCollection getEmptyForeignCollection(String s);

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

    @Override
    boolean idExists(Object o);

    @Override
    boolean isAutoCommit(DatabaseConnection databaseConnection);

    @Override
    boolean isTableExists();

    @Override
    boolean isUpdatable();

    @Override
    CloseableIterator iterator();

    /**
     * The int carries result flags for the underlying statement.
     */
    @Override
    CloseableIterator iterator(int i);

    @Override
    CloseableIterator iterator(PreparedQuery preparedQuery);

    @Override
    CloseableIterator iterator(PreparedQuery preparedQuery, int i);

    @Override
    Object mapSelectStarRow(DatabaseResults databaseResults);

    @Override
    void notifyChanges();

    @Override
    String objectToString(Object o);

    @Override
    boolean objectsEqual(Object o, Object o2);

    @Override
    List query(PreparedQuery preparedQuery);

    @Override
    QueryBuilder queryBuilder();

    @Override
    List queryForAll();

    /**
     * The String is a column name, not a Java field name, and the value is compared by equality.
     */
    @Override
    List queryForEq(String s, Object o);

    @Override
    List queryForFieldValues(Map map);

    @Override
    List queryForFieldValuesArgs(Map map);

    @Override
    Object queryForFirst(PreparedQuery preparedQuery);

    @Override
    Object queryForId(Object o);

    @Override
    List queryForMatching(Object o);

    @Override
    List queryForMatchingArgs(Object o);

    @Override
    Object queryForSameId(Object o);

    /**
     * String arguments fill the ? placeholders left to right. The DataType array sets how each
     * result column is converted.
     */
    @Override
    GenericRawResults<Object[]> queryRaw(String s, DataType[] dataTypes, String... strings);

    @Override
    GenericRawResults queryRaw(String s, RawRowMapper rawRowMapper, String... strings);

    @Override
    GenericRawResults<String[]> queryRaw(String s, String... strings);

    @Override
    GenericRawResults queryRaw(String s, DataType[] dataTypes, RawRowObjectMapper rawRowObjectMapper, String... strings);

    @Override
    GenericRawResults queryRaw(String s, DatabaseResultsMapper databaseResultsMapper, String... strings);

    @Override
    long queryRawValue(String s, String... strings);

    @Override
    int refresh(Object o);

    /**
     * The observer is registered on this Dao and stays active until unregisterObserver is called
     * with the same instance.
     */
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
    void setObjectFactory(ObjectFactory objectFactory);

    @Override
    DatabaseConnection startThreadConnection();

    @Override
    void unregisterObserver(DaoObserver daoObserver);

    @Override
    int update(PreparedUpdate preparedUpdate);

    @Override
    int update(Object o);

    @Override
    UpdateBuilder updateBuilder();

    /**
     * Moves the row of the given object to the new id in the second argument. The row's other
     * columns are not written.
     */
    @Override
    int updateId(Object o, Object o1);

    @Override
    int updateRaw(String s, String... strings);
}
