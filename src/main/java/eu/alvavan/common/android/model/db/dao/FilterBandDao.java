/*
 * Declares the ORMLite data access contract for FilterBand rows with Integer ids, adding one
 * lookup by correlation id to the standard Dao operations. Each inherited method listed here is
 * redeclared with FilterBand filled in and without Dao's SQLException. Implementations must
 * therefore deal with database errors internally, and callers face no checked exception except
 * from callBatchTasks, which still throws Exception. Methods returning a raw List, iterator or
 * builder give unchecked conversions when their results are assigned to parameterized variables.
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

import eu.alvavan.common.android.model.db.FilterBand;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public interface FilterBandDao extends Dao<FilterBand, Integer> {

    /**
     * The id is a primitive int, so it cannot be null. The result list is typed, unlike the raw
     * lists returned by the query methods below, so no cast is needed.
     */
    List<FilterBand> findFilterBandsForCorrelation(int correlationId);

    @Override
    void assignEmptyForeignCollection(FilterBand data, String fieldName);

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
    long countOf(PreparedQuery<FilterBand> preparedQuery);

    @Override
    int create(FilterBand data);

    @Override
    int create(Collection<FilterBand> dataCollection);

    @Override
    FilterBand createIfNotExists(FilterBand data);

    @Override
    CreateOrUpdateStatus createOrUpdate(FilterBand data);

    @Override
    int delete(PreparedDelete<FilterBand> preparedDelete);

    @Override
    int delete(FilterBand data);

    @Override
    int delete(Collection<FilterBand> dataCollection);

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
    Integer extractId(FilterBand data);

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
    CloseableWrappedIterable getWrappedIterable(PreparedQuery<FilterBand> preparedQuery);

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
    CloseableIterator iterator(PreparedQuery<FilterBand> preparedQuery);

    @Override
    CloseableIterator iterator(PreparedQuery<FilterBand> preparedQuery, int resultFlags);

    @Override
    FilterBand mapSelectStarRow(DatabaseResults results);

    @Override
    void notifyChanges();

    @Override
    String objectToString(FilterBand data);

    @Override
    boolean objectsEqual(FilterBand data1, FilterBand data2);

    @Override
    List query(PreparedQuery<FilterBand> preparedQuery);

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
    FilterBand queryForFirst(PreparedQuery<FilterBand> preparedQuery);

    @Override
    FilterBand queryForId(Integer id);

    @Override
    List queryForMatching(FilterBand matchObj);

    @Override
    List queryForMatchingArgs(FilterBand matchObj);

    @Override
    FilterBand queryForSameId(FilterBand data);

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
    int refresh(FilterBand data);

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
    void setObjectFactory(ObjectFactory<FilterBand> objectFactory);

    @Override
    DatabaseConnection startThreadConnection();

    @Override
    void unregisterObserver(DaoObserver observer);

    @Override
    int update(PreparedUpdate<FilterBand> preparedUpdate);

    @Override
    int update(FilterBand data);

    @Override
    UpdateBuilder updateBuilder();

    @Override
    int updateId(FilterBand data, Integer newId);

    @Override
    int updateRaw(String statement, String... arguments);

}
