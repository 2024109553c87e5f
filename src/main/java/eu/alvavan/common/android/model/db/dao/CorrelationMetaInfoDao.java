/*
 * ORMLite DAO contract for CorrelationMetaInfo entities with Integer ids, adding a list lookup by
 * project id and a single-result lookup by correlation id.
 */
package eu.alvavan.common.android.model.db.dao;

import com.j256.ormlite.dao.Dao;

import eu.alvavan.common.android.model.db.CorrelationMetaInfo;

import java.util.List;

public interface CorrelationMetaInfoDao extends Dao<CorrelationMetaInfo, Integer> {
    List<CorrelationMetaInfo> findCorrelationMetaInfosForProject(int projectId);

    CorrelationMetaInfo findCorrelationMetaInfoForCorrelationId(int correlationId);
}
