/*
 * Declares the ORMLite data access contract for FilterBand2 rows keyed by Integer ids. It adds a
 * lookup scoped by project, logger and date, and a bulk delete driven by a list of ids, to the
 * inherited Dao operations. The redeclared methods drop the SQLException that Dao declares, so
 * implementations must handle database errors themselves and callers using this type need no
 * try/catch. callBatchTasks is the one method that still throws. Many redeclarations return raw
 * types such as List, CloseableIterator or QueryBuilder, so assigning their results to
 * parameterized variables compiles with unchecked warnings.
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

import eu.alvavan.common.android.model.db.FilterBand2;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public interface FilterBand2Dao extends Dao<FilterBand2, Integer> {
    /**
     * Both ids are plain ints placed before the Date. A call with projectId and loggerId swapped
     * still compiles and quietly queries other rows. Being primitives, neither id can be null.
     */
    List<FilterBand2> findFilterBandsForLoggerDeploymentsAndDate(int projectId,
                                                                 int loggerId,
                                                                 Date date);

    /**
     * Like the redeclared methods, this has no throws clause. Any failure can reach the caller
     * only as an unchecked exception, never as a checked SQLException.
     */
    int deleteAllFilterBandsExcludingList(List<Integer> idsToExclude);

    @Override
    void assignEmptyForeignCollection(FilterBand2 data, String fieldName);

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
    long countOf(PreparedQuery<FilterBand2> preparedQuery);

    @Override
    int create(FilterBand2 data);

    @Override
    int create(Collection<FilterBand2> dataCollection);

    @Override
    FilterBand2 createIfNotExists(FilterBand2 data);

    @Override
    CreateOrUpdateStatus createOrUpdate(FilterBand2 data);

    @Override
    int delete(PreparedDelete<FilterBand2> preparedDelete);

    @Override
    int delete(FilterBand2 data);

    @Override
    int delete(Collection<FilterBand2> dataCollection);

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
    Integer extractId(FilterBand2 data);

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
    CloseableWrappedIterable getWrappedIterable(PreparedQuery<FilterBand2> preparedQuery);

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
    CloseableIterator iterator(PreparedQuery<FilterBand2> preparedQuery);

    @Override
    CloseableIterator iterator(PreparedQuery<FilterBand2> preparedQuery, int resultFlags);

    @Override
    FilterBand2 mapSelectStarRow(DatabaseResults results);

    @Override
    void notifyChanges();

    @Override
    String objectToString(FilterBand2 data);

    @Override
    boolean objectsEqual(FilterBand2 data1, FilterBand2 data2);

    @Override
    List query(PreparedQuery<FilterBand2> preparedQuery);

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
    FilterBand2 queryForFirst(PreparedQuery<FilterBand2> preparedQuery);

    @Override
    FilterBand2 queryForId(Integer id);

    @Override
    List queryForMatching(FilterBand2 matchObj);

    @Override
    List queryForMatchingArgs(FilterBand2 matchObj);

    @Override
    FilterBand2 queryForSameId(FilterBand2 data);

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
    int refresh(FilterBand2 data);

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
    void setObjectFactory(ObjectFactory<FilterBand2> objectFactory);

    @Override
    DatabaseConnection startThreadConnection();

    @Override
    void unregisterObserver(DaoObserver observer);

    @Override
    int update(PreparedUpdate<FilterBand2> preparedUpdate);

    @Override
    int update(FilterBand2 data);

    @Override
    UpdateBuilder updateBuilder();

    @Override
    int updateId(FilterBand2 data, Integer newId);

    @Override
    int updateRaw(String statement, String... arguments);

}
